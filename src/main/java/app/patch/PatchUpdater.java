/*
 * Checks for, downloads and installs a patch for the app's Flutter module on Android. checkPatch
 * reads the bundled config and finds which installed APK holds libapp.so for the device's
 * preferred ABI, then posts a check to the service. applyUpdate holds LOCK and runs that check,
 * downloads the diff and verifies its size and SHA-256. It then applies the diff to the installed
 * module, verifies the result and stores it through PatchStorage, reporting events along the way.
 * statusOf compares the stored patch number with the service's latest and with runningPatch, which
 * the loader sets at boot.
 */
package app.patch;

import N5.g_2;
import N5.h_2;

import progress.ProgressListener;

import app.core.PatchApplier;
import app.core.PatchStorage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import model.PatchCheck;

/** The Android backend: talks to the update service, decides, and installs. */
public final class PatchUpdater implements h_2 {

    /** One update at a time. */
    public static final Object LOCK = new Object();

    // The patch this process runs. An installed patch that is not this one
    // means a restart is required.
    public volatile static int runningPatch;

    /**
     * Holds the application context when the Context constructor finds one; with the FlutterHost
     * constructor it holds the host itself, which replyOnMainThread casts back to reach
     * mainHandler.
     */
    public final Context context;


    /**
     * Prefers getApplicationContext over the given context, and falls back to the given one when
     * that returns null.
     */
    public PatchUpdater(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public PatchUpdater(FlutterHost context) {
        this.context = context;
    }

    /**
     * Ignores configuration and starts the UpdateRunnable on a new named thread, so g returns
     * without waiting for it.
     */
    @Override
    public void g(Object configuration,
                  final g_2 callback) {
        new Thread(new UpdateRunnable(this, callback, 18), "retrojet-fuel-update").start();
    }

    @Override
    public void n() {
    }

    /**
     * Reads the config, finds the installed module and asks the service for
     * the latest patch. Returns null when retrojet.yaml has no app_id or this
     * ABI has no patches; network and format errors throw.
     */
    public PatchCheck checkPatch() throws IOException, JSONException {
        // A null config ends the check before any package lookup or network access.
        PatchTarget current = loadConfig();
        if (current == null) {
            Log.w(
                "RetrojetFuel",
                "retrojet.yaml has no app_id; run `retrojet init`. Not "
                    + "checking for patches.");
            return null;
        }

        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                              0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("cannot read the installed package", e);
        }
        // getLongVersionCode exists only from API 28 (P); older devices read the int versionCode
        // field instead.
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? info.getLongVersionCode()
            : info.versionCode;
        if (info.versionName == null) {
            throw new IOException("the app has no versionName");
        }

        // The module lives in the base APK or in one of the splits.
        ApplicationInfo appInfo = context.getApplicationInfo();
        // The base APK comes first, then any splits, so the base APK wins when both hold the same
        // entry.
        ArrayList<String> apks = new ArrayList<>();
        apks.add(appInfo.sourceDir);
        // splitSourceDirs is null when the app has no splits.
        if (appInfo.splitSourceDirs != null) {
            for (String split : appInfo.splitSourceDirs) {
                apks.add(split);
            }
        }

        String abi = null;
        PatchTarget next = null;
        // Build.SUPPORTED_ABIS lists the device's ABIs most preferred first; the first ABI with
        // lib/<abi>/libapp.so in any APK is chosen.
        for (String candidate : Build.SUPPORTED_ABIS) {
            String name = "lib/" + candidate + "/libapp.so";
            for (String apk : apks) {
                // An APK that cannot be opened as a zip throws IOException out of checkPatch.
                try (ZipFile zip = new ZipFile(apk)) {
                    if (zip.getEntry(name) != null) {
                        // When the base APK holds a single ABI, that ABI's
                        // offset is taken off the version code.
                        boolean perAbi = apk.equals(appInfo.sourceDir);
                        if (perAbi) {
                            // Collects the directory names directly under lib/; indexOf('/', 4) >
                            // 4 skips an empty ABI part. Example: lib/arm64-v8a/libapp.so has its
                            // slash at 13, giving arm64-v8a.
                            HashSet<String> abis = new HashSet<>();
                            for (Enumeration<? extends ZipEntry> it =
                                 zip.entries();
                                 it.hasMoreElements(); ) {
                                String entryName = it.nextElement().getName();
                                if (entryName.startsWith("lib/")) {
                                    int slash = entryName.indexOf('/', 4);
                                    if (slash > 4) {
                                        abis.add(entryName.substring(4, slash));
                                    }
                                }
                            }
                            perAbi = abis.size() == 1;
                        }
                        long delta;
                        switch (candidate) {
                            case "arm64-v8a":
                                delta = 2000;
                                break;
                            case "armeabi-v7a":
                                delta = 1000;
                                break;
                            case "x86_64":
                                delta = 4000;
                                break;
                            default:
                                delta = 0;
                                break;
                        }
                        // Example: versionName 1.0 and versionCode 2005, in a base APK whose lib/
                        // holds only arm64-v8a, give 2005 - 2000 = 5 and release 1.0+5. A code of
                        // exactly 2000 stays 2000 because of code > delta. A module found in a
                        // split never takes the offset.
                        if (perAbi && delta > 0 && code > delta) {
                            code -= delta;
                        }
                        // This constructor drops the ABI, so abi keeps it for the arch mapping
                        // below.
                        next = new PatchTarget(info.versionName + "+" + code,
                                               candidate,
                                               apk,
                                               name);
                        abi = candidate;
                        // Leaves the APK loop at the first match; the abi != null check then
                        // leaves the ABI loop.
                        break;
                    }
                }
            }
            if (abi != null) {
                break;
            }
        }
        if (abi == null) {
            throw new IOException(
                "no libapp.so for any ABI of this device in the "
                + "installed APKs");
        }


        // The wire's arch.
        String arch;
        // Only these three ABIs map to an arch sent to the service; any other ABI ends the check
        // with null rather than an exception.
        switch (abi) {
            case "arm64-v8a": arch = "aarch64"; break;
            case "armeabi-v7a": arch = "arm"; break;
            case "x86_64": arch = "x86_64"; break;
            default: arch = null; break;
        }
        if (arch == null) {
            Log.i("RetrojetFuel", "Retrojet has no patches for " + abi);
            return null;
        }

        // The check is sent with the installed patch number.
        int installed = PatchStorage.readPatchNumber(context);
        // appId is the config's app_id and releaseVersion the versionName+code string built above.
        // channel and patchNumber come from PatchStorage.
        JSONObject request =
            new JSONObject()
                .put("appId", current.version)
                .put("releaseVersion", next.version)
                .put("platform", "android")
                .put("arch", arch)
                .put("channel", PatchStorage.readChannel(context))
                .put("patchNumber", installed);

        // current.path is api_url with any trailing slash removed, so the joined URL has a single
        // slash before api.
        JSONObject response =
            postJson(current.path + "/api/patches/check", request);
        JSONObject data = response.optJSONObject("data");
        // A reply without data or data.patch gives a PatchCheck whose patch is null, which
        // applyUpdate treats as a rollback.
        JSONObject patch = data == null ? null : data.optJSONObject("patch");
        return new PatchCheck(current, next, arch, patch);
    }

    /**
     * Reads the configuration out of the assets.
     */
    public PatchTarget loadConfig() throws IOException {
        // try-with-resources closes the reader after parsing; a missing asset makes open throw an
        // IOException.
        try (InputStreamReader reader =
                 new InputStreamReader(context.getAssets().open("flutter_assets/retrojet.yaml"),
                                       StandardCharsets.UTF_8)) {
            return PatchTarget.parseYaml(reader);
        }
    }

    /** Reports a patch event to the service; a failure is only logged. */
    public void reportEvent(PatchCheck check, int patch, String kind, String detail) {
        try {
            // appId and releaseVersion match the fields of the check request, and occurredAt is a
            // UTC timestamp.
            JSONObject json = new JSONObject()
                                .put("appId", check.current.version)
                                .put("releaseVersion", check.next.version)
                                .put("patchNumber", patch)
                                .put("clientId",
                                     PatchStorage.getOrCreateClientId(context))
                                .put("platform", "android")
                                .put("arch", check.arch)
                                .put("type", kind)
                                .put("occurredAt", utcTimestamp());
            if (detail != null) {
                // A detail longer than 2000 characters is cut to its first 2000.
                json.put("message", detail.length() > 2000
                                        ? detail.substring(0, 2000)
                                        : detail);
            }
            // The reply body is ignored. An IO or JSON failure is logged rather than thrown, so it
            // does not abort the install that called this.
            postJson(check.current.path + "/api/patches/events", json);
        } catch (IOException | JSONException e) {
            Log.w("RetrojetFuel", "Could not report " + kind, e);
        }
    }

    /**
     * Hands the value to the callback on the main thread.
     */
    public void replyOnMainThread(final g_2 callback,
                                  final HashMap<String, Object> value) {
        ((FlutterHost)context).mainHandler.post(new UpdateRunnable(callback, value, 20));
    }

    /**
     * "outdated" when the installed patch is not the service's latest,
     * "upToDate" when it is also the running one, else "restartRequired".
     */
    public String statusOf(PatchCheck check) {
        // With no patch on offer the expected number is 0. Example: the service offers 7, storage
        // holds 7 and this process booted 5, so the result is restartRequired; with 6 stored it is
        // outdated.
        int installed = PatchStorage.readPatchNumber(context);
        JSONObject patch = check.patch;
        if ((patch != null ? patch.optInt("number") : 0) != installed) {
            return "outdated";
        }
        if (installed == runningPatch) {
            return "upToDate";
        }
        return "restartRequired";
    }

    /**
     * Checks for a patch and installs it when it differs from the installed
     * one; without a patch the installed one is rolled back. Returns the
     * status, or "unavailable" when there is nothing to check. A failed
     * install is reported and re-thrown.
     */
    public String applyUpdate(ProgressListener callback) throws IOException, JSONException {
        // Holding LOCK from the check to the write keeps two callers from installing at once.
        synchronized (LOCK) {
            PatchCheck check = checkPatch();
            if (check == null) {
                return "unavailable";
            }
            int installed = PatchStorage.readPatchNumber(context);
            JSONObject patch = check.patch;
            // When nothing is offered and a patch is stored, both the number file and the module
            // under the files dir are deleted; delete results are not checked.
            if (patch == null) {
                if (installed > 0) {
                    // Deleting the set makes the next launch run the
                    // bundled code.
                    Log.i("RetrojetFuel", "Patch " + installed + " is rolled back; the "
                        + "next launch runs the bundled code");
                    File files = context.getFilesDir();
                    new File(files, "retrojet_fuel/patch/number").delete();
                    new File(files, "retrojet_fuel/patch/libapp.so").delete();
                }
                return statusOf(check);
            }
            // An already-installed module is not fetched twice.
            int candidate = patch.optInt("number");
            // Equal numbers skip the download, and statusOf then returns upToDate or
            // restartRequired.
            if (candidate == installed) {
                return statusOf(check);
            }
            Log.i(
                "RetrojetFuel", "Installing patch " + candidate + " for " + check.next.version);

            try {
                // getLong and getString throw JSONException when size, downloadUrl or hash is
                // absent, and the catch below reports that as update_failure.
                long size = patch.getLong("size");
                byte[] diff =
                    download(patch.getString("downloadUrl"), size, callback);
                // The download event is sent before verification, so it is reported even for a
                // body that then fails its hash.
                reportEvent(check, candidate, "download", null);
                // The download is checked before the diff is applied.
                if (diff.length != size ||
                    !sha256Hex(diff).equals(patch.getString("hash"))) {
                    throw new IOException("the download does not match its hash");
                }
                // onDone is called only after the download passed both checks, before the diff is
                // applied.
                if (callback != null) {
                    callback.onDone();
                }
                // Applies the diff to the whole installed module read back from its APK; a failure
                // here reaches the catch like any other.
                byte[] next = PatchApplier.applyPatch(check.next.readEntry(),
                                               diff);
                // isNull is true for both a missing and a JSON-null libHash, and either way
                // checkHash skips verification.
                checkHash(next, patch.isNull("libHash")
                                         ? null
                                         : patch.getString("libHash"),
                          check.next.version);
                // runningPatch is left unchanged, so statusOf gives restartRequired unless this
                // number is the one already running.
                PatchStorage.writePatch(context, next, candidate);
                Log.i("RetrojetFuel", "Installed patch " + candidate +
                               "; it runs on the next launch");
                reportEvent(check, candidate, "install", null);
                return statusOf(check);
            } catch (IOException | JSONException | RuntimeException e) {
                Log.w("RetrojetFuel",
                               "Could not install patch " + candidate, e);
                reportEvent(check, candidate, "update_failure",
                            String.valueOf(e.getMessage()));
                throw e;
            }
        }
    }

    /** The patched module must match the hash the service gives, if any. */
    public static void checkHash(byte[] built, String hash, String version)
        throws IOException {
        // A null or empty hash means there is nothing to compare, so the module is accepted.
        if (hash == null || hash.isEmpty()) {
            return;
        }
        if (!sha256Hex(built).equals(hash)) {
            throw new IOException(
                "the patched code does not match its hash; this install "
                + "is not the build of release " + version);
        }
    }

    /** Downloads the patch, reporting progress; at most 64 MiB. */
    public static byte[] download(
        String url, long size, ProgressListener callback)
        throws IOException {
        HttpURLConnection connection =
            (HttpURLConnection)new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            // A download that goes quiet fails rather than hangs while the
            // update lock is held.
            connection.setReadTimeout(15000);
            // Any status but 200 fails before the body is read.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status +
                                      " downloading the patch");
            }
            // 64 MiB is 67108864 bytes. An announced size over it fails before reading, and the
            // loop below enforces the same cap if the body runs longer than announced.
            long limit = 64L * 1024 * 1024;
            if (size > limit) {
                throw new IOException("the patch is larger than " + limit +
                                      " bytes");
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out =
                    new ByteArrayOutputStream((int) Math.max(size, 0));
                byte[] chunk = new byte[16384];
                long downloaded = 0;
                if (callback != null) {
                    callback.onProgress(0, size);
                }
                while (true) {
                    int n;
                    try {
                        // The 15-second read timeout surfaces here as SocketTimeoutException and
                        // is rethrown with a clearer message.
                        n = in.read(chunk);
                    } catch (SocketTimeoutException e) {
                        throw new IOException("the download stalled: no data for 15 seconds", e);
                    }
                    if (n <= 0) {
                        break;
                    }
                    // Checked before writing, so the buffer never grows past the cap.
                    if (out.size() + n > limit) {
                        throw new IOException(
                            "the patch is larger than " + limit + " bytes");
                    }
                    out.write(chunk, 0, n);
                    downloaded += n;
                    if (callback != null) {
                        // Progress is reported after each chunk against the announced size, so
                        // received can pass total when the body is longer.
                        callback.onProgress(downloaded, size);
                    }
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static HashMap<String, Object>
    progressMap(long downloaded, long total, String phase) {
        // The two long values are boxed into the map under received and total beside phase.
        HashMap<String, Object> map = new HashMap<>();
        map.put("phase", phase);
        map.put("received", downloaded);    // bytes so far
        map.put("total", total);            // bytes in all
        return map;
    }

    /** POST a JSON body, parse the JSON reply. A non-2xx reply is an error. */
    public static JSONObject postJson(String url, JSONObject body)
        throws IOException, JSONException {
        HttpURLConnection connection =
            (HttpURLConnection)new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is encoded once so setFixedLengthStreamingMode gets its exact byte count.
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            // For a status of 400 and up, getInputStream would throw, so the error stream is read
            // instead. It may be null, which gives an empty reply.
            InputStream in = status < 400 ? connection.getInputStream()
                                          : connection.getErrorStream();
            String reply = in == null
                             ? ""
                             : new String(readAll(in), StandardCharsets.UTF_8);
            // The body is read before this check so the exception message carries the server's
            // reply.
            if (status < 200 || status > 299) {
                throw new IOException(
                    "HTTP " + status + " from " + url + ": " + reply);
            }
            // A 2xx reply that is not a JSON object throws JSONException.
            return new JSONObject(reply);
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the whole stream, at most 1 MiB, and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        // 1 MiB is 1048576 bytes; a reply that would pass it throws instead of growing the buffer
        // further.
        long limit = 1024 * 1024;
        // Binding in to a resource variable closes it whether reading finishes or throws.
        try (InputStream closing = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[65536];
            for (int n;
                 (n = closing.read(chunk)) > 0;) {
                if (out.size() + n > limit) {
                    throw new IOException(
                        "the response is larger than " + limit + " bytes");
                }
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static String sha256Hex(byte[] value) {
        try {
            byte[] digest =
                MessageDigest.getInstance("SHA-256").digest(value);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lowercase hex digits per byte, high nibble first; & 0xF removes sign
                // extension. Example: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF is 10, giving
                // a; then 0xB gives b.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so a missing algorithm is wrapped as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String utcTimestamp() {
        // A new format is built on each call because SimpleDateFormat keeps mutable state. The
        // pattern gives UTC time to the millisecond with a literal Z.
        DateFormat format =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                 Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

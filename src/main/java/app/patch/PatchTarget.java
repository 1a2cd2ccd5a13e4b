/*
 * Holds three strings whose meaning depends on how the object was built. parseYaml fills them from
 * the bundled config, while the four-argument constructor describes an installed module inside an
 * APK. parseYaml reads only top-level key: value lines and keeps the last non-empty value for each
 * known key. readEntry opens the APK at path and returns every byte of entry.
 */
package app.patch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Either the parsed retrojet.yaml or an installed release's module inside an APK. */
public final class PatchTarget {
    public final String version;    // app_id for the config; "versionName+code" for a release
    public final String path;    // api_url for the config; the APK's path for a release
    public final String
        entry;    // update_screen for the config; "lib/<abi>/libapp.so" inside the APK for a release

    /** The ABI is not kept. */
    public PatchTarget(String version, String abi, String path, String entry) {
        this.version = version;
        this.path = path;
        this.entry = entry;
    }

    /**
     * Parses retrojet.yaml; returns null when it has no app_id.
     */
    public static PatchTarget parseYaml(InputStreamReader reader) throws IOException {
        // These defaults apply when a key is absent or empty. Only app_id has none, so a config
        // without it yields null.
        String backend = "https://backend.retrojetdev.cloud";
        String appId = null;
        String behavior = "none";
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            int colon = line.indexOf(':');
            // Indented lines, comment lines and lines without a colon are skipped, so nested YAML
            // values are never read.
            if (line.startsWith(" ") || line.startsWith("#") ||
                colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1);
            // An inline comment needs a space before #, so a # directly after other characters
            // stays part of the value.
            int comment = value.indexOf(" #");
            if (comment >= 0) {
                value = value.substring(0, comment);
            }
            value = value.trim();
            // Matching single or double quotes around the whole value are stripped. Example:
            // update_screen: 'Custom' # note becomes 'Custom', then Custom, then custom below.
            if (value.length() >= 2 &&
                ((value.startsWith("\"") && value.endsWith("\"")) ||
                 (value.startsWith("'") && value.endsWith("'")))) {
                value = value.substring(1, value.length() - 1);
            }
            // An empty value leaves the default, or an earlier value for the same key, in place.
            if (value.isEmpty()) {
                continue;
            }
            switch (key) {
                case "api_url":
                    backend = value.endsWith("/")
                                  ? value.substring(0, value.length() - 1)
                                  : value;
                    break;
                case "app_id":
                    appId = value;
                    break;
                case "update_screen":
                    behavior = value.toLowerCase(Locale.ROOT);
                    // Any value other than retrojet or custom, after lowercasing, falls back to
                    // none.
                    if (!behavior.equals("retrojet") &&
                        !behavior.equals("custom")) {
                        behavior = "none";
                    }
                    break;
            }
        }
        if (appId == null) {
            return null;
        }
        // The three-argument constructor stores app_id as version, the backend as path and the
        // behavior as entry.
        return new PatchTarget(appId, backend, behavior);
    }

    /** The whole module file: the patch diffs against it. */
    public byte[] readEntry() throws IOException {
        try (ZipFile apk = new ZipFile(path)) {
            ZipEntry e = apk.getEntry(entry);
            if (e == null) {
                throw new IOException(path + " has no " + entry);
            }
            try (InputStream in = apk.getInputStream(e)) {
                ByteArrayOutputStream out =
                    new ByteArrayOutputStream((int) Math.max(e.getSize(), 0));
                byte[] chunk = new byte[65536];
                // Reads until read returns -1 at the end of the stream.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                }
                return out.toByteArray();
            }
        }
    }

    public PatchTarget(String version, String path, String entry) {
        this.version = version;
        this.path = path;
        this.entry = entry;
    }
}

package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import app.patch.FlutterHost;
import app.patch.PatchTarget;
import app.patch.PatchedFlutterLoader;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import N5.g_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standins.UpdateService;

/**
 * Starts the app under Robolectric as a device would and runs a patch update against the update
 * service stand-in: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FlutterHost app = (FlutterHost) RuntimeEnvironment.getApplication();
        System.out.println("App started; engine boot args: " + Arrays.toString(app.loader.flutterJNI.args));

        // The device: an arm64 phone whose installed APK holds the release's libapp.so.
        byte[] release = "the release's compiled Dart code".getBytes(StandardCharsets.UTF_8);
        install(app, release);

        // The update service where retrojet.yaml points, with a patch published for this release.
        PatchTarget config = app.updater.loadConfig();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        String releaseVersion = info.versionName + "+" + info.getLongVersionCode();
        UpdateService service = UpdateService.start(new URL(config.path).getPort());
        try {
            int number = service.publish(config.version, releaseVersion, "aarch64", "stable", release,
                "the patched compiled Dart code, a little longer".getBytes(StandardCharsets.UTF_8));
            System.out.println("Service " + config.path + " has patch " + number + " for " + config.version + " " + releaseVersion);

            print(update(app));
            FlutterJNI engine = new FlutterJNI();
            new PatchedFlutterLoader(engine, Executors.newSingleThreadExecutor()).a(app, new String[0]);
            System.out.println("Next launch; engine boot args: " + Arrays.toString(engine.args));
            print(update(app));
            for (Object event : service.events) {
                System.out.println("Service recorded: " + event);
            }
        } finally {
            service.stop();
        }
    }

    /** Sets the device's ABI to arm64-v8a and installs an APK whose libapp.so is lib. */
    public static void install(FlutterHost app, byte[] lib) throws IOException {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libapp.so"));
            zip.write(lib);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    /**
     * Runs the update as the engine calls it; returns what reached the callback, progress maps and
     * then the status, or the error as "code: message".
     */
    public static List<Object> update(FlutterHost app) throws InterruptedException {
        final List<Object> replies = new ArrayList<>();
        app.updater.g(null, new g_2() {
            @Override
            public void a(Object value) {
                replies.add(value);
            }

            @Override
            public void c(String code, String message, Object details) {
                replies.add(code + ": " + message);
            }
        });
        long end = System.currentTimeMillis() + 30000;
        while ((replies.isEmpty() || replies.get(replies.size() - 1) instanceof Map) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies;
    }

    static void print(List<Object> replies) {
        for (Object reply : replies) {
            System.out.println(reply instanceof Map ? "Progress: " + reply : "Update status: " + reply);
        }
    }
}

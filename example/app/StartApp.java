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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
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
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        byte[] release = "the release's compiled Dart code".getBytes(StandardCharsets.UTF_8);
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libapp.so"));
            zip.write(release);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();

        // The update service where retrojet.yaml points, with a patch published for this release.
        PatchTarget config = app.updater.loadConfig();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        String releaseVersion = info.versionName + "+" + info.getLongVersionCode();
        UpdateService service = UpdateService.start(new URL(config.path).getPort());
        try {
            int number = service.publish(config.version, releaseVersion, "aarch64", "stable", release,
                "the patched compiled Dart code, a little longer".getBytes(StandardCharsets.UTF_8));
            System.out.println("Service " + config.path + " has patch " + number + " for " + config.version + " " + releaseVersion);

            update(app);
            FlutterJNI engine = new FlutterJNI();
            new PatchedFlutterLoader(engine, Executors.newSingleThreadExecutor()).a(app, new String[0]);
            System.out.println("Next launch; engine boot args: " + Arrays.toString(engine.args));
            update(app);
            for (Object event : service.events) {
                System.out.println("Service recorded: " + event);
            }
        } finally {
            service.stop();
        }
    }

    /** Runs the update as the engine calls it and prints what reaches the callback. */
    static void update(FlutterHost app) throws InterruptedException {
        final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        app.updater.g(null, new g_2() {
            @Override
            public void a(Object value) {
                replies.add(value);
            }

            @Override
            public void c(String code, String message, Object details) {
                replies.add("error " + code + ": " + message);
            }
        });
        long end = System.currentTimeMillis() + 30000;
        for (Object reply = null; (reply == null || reply instanceof Map) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                System.out.println(reply instanceof Map ? "Progress: " + reply : "Update status: " + reply);
            }
        }
    }
}

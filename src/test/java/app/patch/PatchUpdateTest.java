/*
 * Runs the whole update path against a local UpdateService. Before each test the release code is
 * installed through StartApp and the service is started on the port of the configured api_url.
 * Each test publishes a patch or leaves the service empty, then checks the replies StartApp.update
 * returns, the patch file and number in storage, and the event types the service received.
 */
package app.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import app.StartApp;
import app.core.PatchStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {

    static final byte[] RELEASE = "release code".getBytes(StandardCharsets.UTF_8);
    static final byte[] PATCHED = "patched release code".getBytes(StandardCharsets.UTF_8);

    FlutterHost app;
    UpdateService service;

    @Before
    public void installRelease() throws IOException {
        // The test application is the FlutterHost, whose updater supplies the config below.
        app = (FlutterHost) RuntimeEnvironment.getApplication();
        StartApp.install(app, RELEASE);
        // The service must listen where the app sends requests, so its port is taken from the
        // api_url the updater loads.
        service = UpdateService.start(new URL(app.updater.loadConfig().path).getPort());
    }

    @After
    public void stop() {
        service.stop();
        // runningPatch is static, and some tests set it, so it is reset for the tests that follow.
        PatchUpdater.runningPatch = 0;
    }

    /**
     * Gives the "type" of each event the app posted to the service, in the order they arrived.
     */
    List<String> events() {
        List<String> kinds = new ArrayList<>();
        for (org.json.JSONObject event : service.events) {
            kinds.add(event.optString("type"));
        }
        return kinds;
    }

    @Test
    public void installsThePublishedPatch() throws Exception {
        // Publishes a patch for this app, version, architecture and channel that turns RELEASE
        // into PATCHED.
        service.publish("demo-app", "1.0.0+7", "aarch64", "stable", RELEASE, PATCHED);
        List<Object> replies = StartApp.update(app);
        // Progress maps come first, download first and install second to last, and the final reply
        // asks for a restart.
        assertEquals("restartRequired", replies.get(replies.size() - 1));
        assertEquals("download", ((Map<?, ?>) replies.get(0)).get("phase"));
        assertEquals("install", ((Map<?, ?>) replies.get(replies.size() - 2)).get("phase"));
        // The stored file holds PATCHED, so the patch was applied to the installed release.
        assertArrayEquals(PATCHED, PatchStorage.readFileBytes(PatchStorage.patchFile(app)));
        // The first published patch is number 1.
        assertEquals(1, PatchStorage.readPatchNumber(app));
        assertEquals(List.of("download", "install"), events());
    }

    @Test
    public void rollsBackWhenTheServiceHasNoPatch() throws Exception {
        // Patch 2 is stored while the service publishes nothing.
        PatchStorage.writePatch(app, PATCHED, 2);
        assertEquals(List.of("upToDate"), StartApp.update(app));
        // With no patch on the service, the update replies upToDate and removes the stored patch.
        assertNull(PatchStorage.patchFile(app));
    }

    @Test
    public void doesNotDownloadTheInstalledPatchAgain() throws Exception {
        service.publish("demo-app", "1.0.0+7", "aarch64", "stable", RELEASE, PATCHED);
        // The published patch 1 is already stored, so it should not be downloaded again.
        PatchStorage.writePatch(app, PATCHED, 1);
        // Patch 1 is stored but not running, so the only reply asks for a restart.
        assertEquals(List.of("restartRequired"), StartApp.update(app));
        PatchUpdater.runningPatch = 1;
        // Once patch 1 counts as running, the same call is up to date.
        assertEquals(List.of("upToDate"), StartApp.update(app));
        // No download or install events reached the service in either call.
        assertTrue(service.events.isEmpty());
    }

    @Test
    public void reportsAPatchThatDoesNotMatchItsHash() throws Exception {
        // The patch is built against a different base, so applying it to RELEASE gives bytes that
        // do not match the patch's hash.
        service.publish("demo-app", "1.0.0+7", "aarch64", "stable", "another build".getBytes(StandardCharsets.UTF_8), PATCHED);
        List<Object> replies = StartApp.update(app);
        String error = (String) replies.get(replies.size() - 1);
        // Passing error as the message shows the actual reply if the check fails.
        assertTrue(error, error.startsWith("update: ") && error.contains("does not match its hash"));
        // The download is reported, then the failure, and no install event follows.
        assertEquals(List.of("download", "update_failure"), events());
        // The failed patch is not kept.
        assertNull(PatchStorage.patchFile(app));
    }

    @Test
    public void isUnavailableWithoutAnAppId() throws Exception {
        // Builds an asset archive whose retrojet.yaml has api_url but no app_id.
        File assets = new File(app.getCacheDir(), "assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            zip.putNextEntry(new ZipEntry("assets/flutter_assets/retrojet.yaml"));
            zip.write("api_url: http://127.0.0.1:1\n".getBytes(StandardCharsets.UTF_8));
        }
        final AssetManager other = AssetManager.class.newInstance();
        // addAssetPath is not public API, so it is called through reflection to load the archive
        // into a fresh AssetManager.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(other, assets.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return other;
            }

            @Override
            public Context getApplicationContext() {
                // Returning this keeps code that asks for the application context on the wrapper,
                // and so on the swapped assets.
                return this;
            }
        };
        // Without an app_id the config is null, and the update reports "unavailable".
        assertEquals("unavailable", new PatchUpdater(context).applyUpdate(null));
    }
}

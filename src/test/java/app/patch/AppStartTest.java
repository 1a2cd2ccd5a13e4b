/*
 * Checks that the app starts the engine with no extra arguments when no patch is stored. With a
 * stored patch, the loader puts the patch library's path ahead of the caller's arguments and
 * records the patch number.
 */
package app.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.PatchStorage;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void reset() {
        // runningPatch is static, so without this reset the 4 set below would carry into later
        // tests in the same JVM.
        PatchUpdater.runningPatch = 0;
    }

    @Test
    public void bootsTheEngineWithTheInstalledPatchAheadOfItsArgs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FlutterHost);
        // No patch is stored when the application starts, so the engine got an empty argument
        // array.
        assertArrayEquals(new String[0], ((FlutterHost) app).loader.flutterJNI.args);

        // Patch bytes 1, 2, 3 are stored as patch number 4, and the next assertions expect both
        // the file and the number to be used.
        PatchStorage.writePatch(app, new byte[] {1, 2, 3}, 4);
        FlutterJNI engine = new FlutterJNI();
        new PatchedFlutterLoader(engine, Executors.newSingleThreadExecutor()).a(app, new String[] {"--verbose"});
        File patch = new File(app.getFilesDir(), "retrojet_fuel/patch/libapp.so");
        // The patch path comes first, so the engine loads the patched library, and "--verbose"
        // keeps its place after it.
        assertArrayEquals(new String[] {"--aot-shared-library-name=" + patch.getAbsolutePath(), "--verbose"}, engine.args);
        assertEquals(4, PatchUpdater.runningPatch);
    }
}

/*
 * Loader whose a method puts an --aot-shared-library-name argument naming the stored patch file
 * before the caller's arguments, then delegates to super.a. When it does, it first records the
 * stored patch number in PatchUpdater.runningPatch.
 */
package app.patch;

import app.core.PatchStorage;

import android.content.Context;
import android.util.Log;

import H5.e_2;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/**
 * The Flutter loader that boots a patch: when one is installed, the engine
 * gets it as its AOT shared library.
 */
public final class PatchedFlutterLoader extends e_2 {

    @Override
    public final void a(Context context, String[] args) {
        // When a is set or PatchStorage gives no patch file, the args pass through unchanged and
        // runningPatch is not touched.
        File patch = a ? null : PatchStorage.patchFile(context);
        if (patch == null) {
            super.a(context, args);
            return;
        }
        Log.i("RetrojetFuel", "Booting patch " + patch);
        // Set before the engine starts, so statusOf can tell when a newer stored patch needs a
        // restart.
        PatchUpdater.runningPatch = PatchStorage.readPatchNumber(context);
        ArrayList<String> withSnapshot = new ArrayList<>();
        withSnapshot.add(
            "--aot-shared-library-name=" + patch.getAbsolutePath());
        // Null args are allowed; the patch argument always comes first.
        if (args != null) {
            Collections.addAll(withSnapshot, args);
        }
        super.a(context, withSnapshot.toArray(new String[0]));
    }

    public PatchedFlutterLoader(FlutterJNI flutterJNI, ExecutorService executor) {
        super(flutterJNI, executor);
    }
}

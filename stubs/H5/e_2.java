// Stand-in for the Flutter engine's loader: starts the engine (the FlutterJNI stand-in) once, with
// the given shell arguments.
package H5;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public class e_2 {

    /** The engine is started. */
    public boolean a;

    public final FlutterJNI flutterJNI;

    public e_2(FlutterJNI flutterJNI, ExecutorService executor) {
        this.flutterJNI = flutterJNI;
    }

    public void a(Context context, String[] args) {
        if (a) {
            return;
        }
        flutterJNI.args = args == null ? new String[0] : args.clone();
        a = true;
    }
}

package app.patch;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.Executors;

/**
 * The app: boots the engine, with the installed patch if any, and keeps the updater that the
 * engine's update call goes to.
 */
public class FlutterHost extends Application {

    public Handler mainHandler;

    public PatchedFlutterLoader loader;

    public PatchUpdater updater;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        loader = new PatchedFlutterLoader(new FlutterJNI(),
                                          Executors.newSingleThreadExecutor());
        loader.a(this, null);
        updater = new PatchUpdater(this);
    }
}

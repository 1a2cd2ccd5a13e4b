// Stand-in for the Flutter engine's native bridge: no engine runs here; it keeps the shell
// arguments the engine was started with, so that a run can read them.
package io.flutter.embedding.engine;

public class FlutterJNI {

    public volatile String[] args;
}

// Stand-in for the Flutter engine's platform-view render target, which the engine drives.
package io.flutter.plugin.platform;

import android.view.Surface;

public interface h_2 {

    void c(int width, int height);

    void release();

    Surface getSurface();

    long d();

    int getWidth();

    int getHeight();
}

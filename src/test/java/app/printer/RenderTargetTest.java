/*
 * Builds a ThermalPrinter from a texture entry and checks it as a render target: frames drawn on
 * its surface are pushed to the texture, and a change of size or a release clears it. The entry
 * logs each pushed image, with null for a clear, and the test expects each push at a fixed index.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTargetTest {

    @Test
    public void framesDrawnOnTheSurfaceReachTheTexture() throws Exception {
        final List<Image> pushed = new ArrayList<>();
        ThermalPrinter target = new ThermalPrinter(new TextureRegistry.ImageTextureEntry() {
            @Override
            public long id() {
                // 42 is the id that d() is expected to report below.
                return 42;
            }

            @Override
            public void pushImage(Image image) {
                pushed.add(image);
            }
        });
        target.c(64, 32);
        // The assertions that follow expect output to be an ImageReader of the requested size.
        ImageReader reader = (ImageReader) target.output;
        assertEquals(64, reader.getWidth());
        assertEquals(32, target.getHeight());
        assertEquals(42, target.d());

        Surface surface = target.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        // The frame is pushed asynchronously, and Robolectric runs tasks posted to the main looper
        // only when it idles. The loop therefore idles the main looper every 10 ms, for at most
        // five seconds.
        for (long end = System.currentTimeMillis() + 5000; pushed.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(pushed.get(0));

        target.c(64, 32);
        // The same size keeps the existing reader.
        assertSame(reader, target.output);
        target.c(16, 16);
        // A new size first clears the texture by pushing null, then replaces the reader with one
        // of the new height.
        assertNull(pushed.get(1));
        assertNotSame(reader, target.output);
        assertEquals(16, ((ImageReader) target.output).getHeight());

        target.release();
        // Release pushes one more null and drops the reader.
        assertNull(pushed.get(2));
        assertNull(target.output);
    }
}

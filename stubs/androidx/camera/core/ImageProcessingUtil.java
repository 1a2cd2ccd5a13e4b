// Stand-in for CameraX's image conversion helper (not served by the registries here): converts
// frames to ARGB_8888 bitmaps in Java.
package androidx.camera.core;

import android.graphics.Bitmap;

import shared.ImageFrame;

import java.nio.ByteBuffer;

public final class ImageProcessingUtil {

    private ImageProcessingUtil() {
    }

    /** A YUV_420_888 frame to a bitmap, with full-range BT.601 and each plane's strides. */
    public static Bitmap b(ImageFrame frame) {
        // The frame's format is never checked, so any frame with three planes is read as
        // YUV_420_888; CameraX's own conversion rejects other formats with an
        // IllegalArgumentException.
        int width = frame.getWidth();
        int height = frame.getHeight();
        ImageFrame.Plane[] planes = frame.getPlanes();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = sample(planes[0], x, y);
                int u = sample(planes[1], x / 2, y / 2) - 128;
                int v = sample(planes[2], x / 2, y / 2) - 128;
                int r = clamp(luma + ((1436 * v) >> 10));
                int g = clamp(luma - ((352 * u + 731 * v) >> 10));
                int b = clamp(luma + ((1815 * u) >> 10));
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Copies RGBA_8888 rows, rowStride bytes apart, into the bitmap's pixels. */
    public static void d(Bitmap bitmap, ByteBuffer buffer, int rowStride) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * rowStride + x * 4;
                pixels[y * width + x] = ((buffer.get(at + 3) & 0xff) << 24)
                    | ((buffer.get(at) & 0xff) << 16)
                    | ((buffer.get(at + 1) & 0xff) << 8)
                    | (buffer.get(at + 2) & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int sample(ImageFrame.Plane plane, int x, int y) {
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

/*
 * Builds an ImageReader through ImageReader.Builder in separate steps. ensureSupported guards the
 * rest, since ImageReader.Builder exists only from API 33. The apply methods set the frame count,
 * the PRIVATE format and GPU-sampled usage, matching what ImageReaderLegacyCompat passes to
 * newInstance.
 */
package compat;

import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.os.Build;

/** The image reader's builder, API 33 and up: frames the texture can sample. */
public abstract class ImageReaderCompat {

    public static void ensureSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            throw new UnsupportedOperationException("ImageReader.Builder requires API version 33+");
        }
    }

    public static ImageReader.Builder newBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void applyMaxImages(ImageReader.Builder builder) {
        // Shares the legacy MAX_IMAGES, 4, so both paths buffer the same number of frames.
        builder.setMaxImages(ImageReaderLegacyCompat.MAX_IMAGES);
    }

    public static void applyImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void applyUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}

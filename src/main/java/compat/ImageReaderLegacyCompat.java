package compat;

import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;

/** The image reader, API 29 to 32: frames the texture can sample. */
public abstract class ImageReaderLegacyCompat {

    public static final int MAX_IMAGES = 4;

    public static ImageReader newImageReader(int width, int height) {
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, MAX_IMAGES,
                                       HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}

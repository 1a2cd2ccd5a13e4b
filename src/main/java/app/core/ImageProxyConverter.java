/*
 * Turns an ImageFrame into a Bitmap according to its format: JPEG and JPEG_R bytes are decoded
 * with BitmapFactory, YUV_420_888 and RGBA_8888 frames go through ImageProcessingUtil, and any
 * other format throws IllegalArgumentException.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import androidx.camera.core.ImageProcessingUtil;

import shared.ImageFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class ImageProxyConverter {
  public static Bitmap toBitmap(ImageFrame imageProxy) {
    Bitmap bitmapOut;
    switch (imageProxy.getFormat()) {
      case ImageFormat.JPEG:
      case ImageFormat.JPEG_R:
        bitmapOut = jpegImageToBitmap(imageProxy);
        break;
      case ImageFormat.YUV_420_888:
        bitmapOut = ImageProcessingUtil.b(imageProxy);
        break;
      case PixelFormat.RGBA_8888:
        Bitmap bitmap =
            Bitmap.createBitmap(
                imageProxy.getWidth(), imageProxy.getHeight(), Bitmap.Config.ARGB_8888);
        ((Buffer) imageProxy.getPlanes()[0].getBuffer()).rewind();
        ImageProcessingUtil.d(
            bitmap,
            imageProxy.getPlanes()[0].getBuffer(),
            imageProxy.getPlanes()[0].getRowStride());
        bitmapOut = bitmap;
        break;
      default:
        throw new IllegalArgumentException(
            "Incorrect image format of the input image proxy: "
                + imageProxy.getFormat()
                + ", only ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported");
    }
    return bitmapOut;
  }

  /**
   * Checks the format again so that it accepts only JPEG or JPEG_R frames, then decodes the whole
   * first plane.
   */
  private static Bitmap jpegImageToBitmap(ImageFrame imageProxy) {
    int format = imageProxy.getFormat();
    if (format != ImageFormat.JPEG && format != ImageFormat.JPEG_R) {
      throw new IllegalArgumentException(
          "Incorrect image format of the input image proxy: " + imageProxy.getFormat());
    }
    ByteBuffer byteBuffer = imageProxy.getPlanes()[0].getBuffer();
    // The array is sized by capacity rather than by remaining, and the buffer is rewound, so get
    // reads from index 0 up to capacity; this requires the limit to equal capacity, or get throws
    // BufferUnderflowException.
    byte[] bytes = new byte[byteBuffer.capacity()];
    ((Buffer) byteBuffer).rewind();
    byteBuffer.get(bytes);
    Bitmap bitmapOut = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
    // decodeByteArray returns null for bytes it cannot decode, and that case becomes an exception,
    // so callers get a Bitmap or an exception, never null.
    if (bitmapOut == null) {
      throw new UnsupportedOperationException("Decode jpeg byte array failed");
    }
    return bitmapOut;
  }
}

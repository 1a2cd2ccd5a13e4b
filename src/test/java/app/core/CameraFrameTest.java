/*
 * Drives ImageProxyConverter.toBitmap with hand-built ImageFrames. The cases are a JPEG written by
 * ImageIO, a padded YUV_420_888 frame, a padded RGBA_8888 frame, an NV21 frame that must be
 * refused, and bytes that don't decode as JPEG.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shared.ImageFrame;

@RunWith(RobolectricTestRunner.class)
public class CameraFrameTest {

    /**
     * Packs the ints into a heap buffer as bytes, keeping the low 8 bits, so 192 is stored as -64;
     * the buffer's position is left at its end.
     */
    static ImageFrame.Plane plane(int rowStride, int pixelStride, int... bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        for (int b : bytes) {
            buffer.put((byte) b);
        }
        return new ImageFrame.Plane(buffer, rowStride, pixelStride);
    }

    @Test
    public void convertsJpegYuvAndRgbaFrames() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // ImageIO writes an all-black 40x30 JPEG; only the decoded size is checked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Bitmap decoded = ImageProxyConverter.toBitmap(new ImageFrame(ImageFormat.JPEG, 40, 30, plane(0, 0, toInts(jpeg.toByteArray()))));
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());

        // 4x2 luma rows 6 bytes apart; one chroma row 4 bytes long: blue-ish, then neutral.
        Bitmap yuv = ImageProxyConverter.toBitmap(new ImageFrame(ImageFormat.YUV_420_888, 4, 2,
            plane(6, 1, 100, 100, 50, 50, 0, 0, 100, 100, 50, 200, 0, 0),
            plane(4, 1, 192, 128, 0, 0),
            plane(4, 1, 128, 128, 0, 0)));
        // Pixel (0,1) takes luma 100 at offset 6 and chroma pair 0 with U 192 and V 128. Expected
        // is R 100, G 78, B 213: U sits 64 above neutral, so blue rises and green dips. Luma bytes
        // 4 and 5 of each row are padding.
        assertEquals(0xff644ed5, yuv.getPixel(0, 1));
        // Pixel (2,0) takes luma 50 and chroma pair 1 (128, 128), which is neutral, giving gray
        // 0x32. Pixel (3,1) takes luma 200 at offset 9, giving 0xc8.
        assertEquals(0xff323232, yuv.getPixel(2, 0));
        assertEquals(0xffc8c8c8, yuv.getPixel(3, 1));

        // 2x2 RGBA rows 12 bytes apart.
        Bitmap rgba = ImageProxyConverter.toBitmap(new ImageFrame(PixelFormat.RGBA_8888, 2, 2, plane(12, 4,
            255, 0, 0, 255, 0, 255, 0, 255, 9, 9, 9, 9,
            0, 0, 255, 255, 1, 2, 3, 255, 9, 9, 9, 9)));
        // Each row has two 4-byte pixels followed by four 9s of padding, so row 1 starts at byte
        // 12; pixel (1,1) is bytes 1, 2, 3, 255.
        assertEquals(0xffff0000, rgba.getPixel(0, 0));
        assertEquals(0xff00ff00, rgba.getPixel(1, 0));
        assertEquals(0xff0000ff, rgba.getPixel(0, 1));
        assertEquals(0xff010203, rgba.getPixel(1, 1));

        // NV21 is refused with an IllegalArgumentException instead of being converted.
        assertThrows(IllegalArgumentException.class,
            () -> ImageProxyConverter.toBitmap(new ImageFrame(ImageFormat.NV21, 2, 2, plane(2, 1, 0, 0, 0, 0))));
    }

    /**
     * Uses Robolectric's native graphics so decoding runs for real; five bytes that form no JPEG
     * must give this message.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refusesUndecodableJpegBytes() {
        assertEquals("Decode jpeg byte array failed", assertThrows(UnsupportedOperationException.class,
            () -> ImageProxyConverter.toBitmap(new ImageFrame(ImageFormat.JPEG, 4, 4, plane(0, 0, 1, 2, 3, 4, 5))))
            .getMessage());
    }

    /**
     * Widens bytes to ints keeping their sign, e.g. 0xFF becomes -1; plane casts them back to the
     * same bytes.
     */
    static int[] toInts(byte[] bytes) {
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i];
        }
        return ints;
    }
}

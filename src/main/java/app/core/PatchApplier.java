/*
 * Rebuilds a new byte array from old data and a binary patch. It validates the header, gunzips the
 * three blocks, then replays control entries that each add diff bytes onto old bytes, copy raw
 * extra bytes and move the old-data cursor. Lengths are checked against the remaining output and
 * block sizes, and failures surface as IOException with a corrupt patch reason.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public abstract class PatchApplier {
    // Patch layout: a 32-byte header (8-byte magic and three little-endian lengths),
    // then gzip-compressed control, diff and extra blocks.
    public static byte[] applyPatch(byte[] oldData, byte[] patch) throws IOException {
        if (patch.length < 32 || !"RJBSDF01".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
            throw new IOException("not a Tidewell patch");
        }
        ByteBuffer header = ByteBuffer.wrap(patch, 8, 24).order(ByteOrder.LITTLE_ENDIAN);
        long controlLength = header.getLong();
        long diffLength = header.getLong();
        long newSize = header.getLong();
        long payloadLength = patch.length - 32;
        // Limiting newSize to Integer.MAX_VALUE and both block lengths to the bytes after the
        // header keeps the later int casts and gunzip slices in range; the extra block takes
        // whatever remains.
        if (controlLength < 0 || diffLength < 0 || newSize < 0 || newSize > 2147483647L || controlLength > payloadLength || diffLength > payloadLength - controlLength) {
            throw corruptPatchException("bad header");
        }
        byte[] control = gunzip(patch, 32, (int) controlLength);
        byte[] diff = gunzip(patch, ((int) controlLength) + 32, (int) diffLength);
        int extraStart = ((int) (controlLength + diffLength)) + 32;
        byte[] extra = gunzip(patch, extraStart, patch.length - extraStart);
        int newPos = 0;
        // Each control entry is three 8-byte longs (add, copy, seek), so a length not divisible by
        // 24 would leave a partial entry.
        if (control.length % 24 != 0) {
            throw corruptPatchException("bad control block");
        }
        byte[] result = new byte[(int) newSize];
        ByteBuffer controlBuffer = ByteBuffer.wrap(control).order(ByteOrder.LITTLE_ENDIAN);
        int diffPos = 0;
        int extraPos = 0;
        long oldPos = 0;
        while (controlBuffer.hasRemaining()) {
            long addLength = controlBuffer.getLong();
            long copyLength = controlBuffer.getLong();
            long seek = controlBuffer.getLong();
            if (addLength < 0 || copyLength < 0 || addLength > newSize - newPos || addLength > diff.length - diffPos) {
                throw corruptPatchException("add out of range");
            }
            // Example: old {10,20,30}, diff {1,1,1} and add 3 write {11,21,31}; byte addition
            // wraps modulo 256, and where oldPos plus k falls outside old data the diff byte is
            // used unchanged.
            for (int k = 0; k < addLength; k++) {
                byte value = diff[diffPos + k];
                long oldIndex = k + oldPos;
                if (oldIndex >= 0 && oldIndex < oldData.length) {
                    value = (byte) (value + oldData[(int) oldIndex]);
                }
                result[newPos + k] = value;
            }
            newPos += (int) addLength;
            oldPos += addLength;
            diffPos += (int) addLength;
            if (copyLength > newSize - newPos || copyLength > extra.length - extraPos) {
                throw corruptPatchException("copy out of range");
            }
            System.arraycopy(extra, extraPos, result, newPos, (int) copyLength);
            extraPos += (int) copyLength;
            newPos += (int) copyLength;
            // Seek may be negative or push oldPos past the end; the add loop tolerates this
            // because it checks each old index separately.
            oldPos += seek;
        }
        // Entries must fill the output exactly, so a patch that stops short is rejected rather
        // than returning trailing zeros.
        if (newPos != newSize) {
            throw corruptPatchException("it writes " + newPos + " of " + newSize + " bytes");
        }
        return result;
    }

    public static IOException corruptPatchException(String reason) {
        return new IOException("corrupt patch: " + reason);
    }

    /**
     * Any IOException from the gzip stream, such as a bad gzip header or truncated data, is
     * rewrapped as a corrupt patch error carrying the original message.
     */
    public static byte[] gunzip(byte[] data, int offset, int length) throws IOException {
        try {
            try (InputStream gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(data, offset, length))) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = gZIPInputStream.read(buffer);
                    if (read <= 0) {
                        return byteArrayOutputStream.toByteArray();
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            throw corruptPatchException(e.getMessage());
        }
    }
}

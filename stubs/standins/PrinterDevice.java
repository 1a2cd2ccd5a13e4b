// Stand-in for a thermal printer device, over a pair of streams: output is what the app
// writes to, input what it reads from. It keeps the ESC/POS bytes it is sent. In packet
// mode it takes frames (0x01, channel, length as two big-endian bytes, payload): a write (channel
// 2) is kept, a read (channel 3) gets the bytes it has to send; each frame is answered with a reply
// header (0x81, flags, length) and its payload. Busy is reported once, then cleared.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public final class PrinterDevice {

    public static final int FAILED = 0x1, BUSY = 0x2, INVALID = 0x4, PAPER_OUT = 0x8, COVER_OPEN = 0x10, INVERTED = 0x20;

    public final boolean packets;
    /** The flags of the next reply. */
    public volatile int flags;
    /** The frames taken, answered or not. */
    public volatile int frames;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<Byte> toApp = new LinkedBlockingQueue<>();

    public final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            read(one, 0, 1);
            return one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int n = 0;
            try {
                b[off + n++] = toApp.take();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            for (Byte next; n < len && (next = toApp.poll()) != null; ) {
                b[off + n++] = next;
            }
            return n;
        }

        @Override
        public int available() {
            return toApp.size();
        }
    };

    public final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            take(b, off, len);
        }
    };

    public PrinterDevice(boolean packets) {
        this.packets = packets;
    }

    /** The bytes printed so far. */
    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    /** Bytes the printer has to send: at once on a plain port, on the next read request in packet mode. */
    public synchronized void send(byte[] bytes) {
        if (packets) {
            outgoing.write(bytes, 0, bytes.length);
        } else {
            queue(bytes, 0, bytes.length);
        }
    }

    private synchronized void take(byte[] b, int off, int len) {
        if (!packets) {
            printed.write(b, off, len);
            return;
        }
        frame.write(b, off, len);
        byte[] f = frame.toByteArray();
        int at = 0;
        while (f.length - at >= 4) {
            int length = ((f[at + 2] & 0xff) << 8) | (f[at + 3] & 0xff);
            if (f.length - at < 4 + length) {
                break;
            }
            answer(f[at + 1], f, at + 4, length);
            at += 4 + length;
        }
        frame.reset();
        frame.write(f, at, f.length - at);
    }

    private void answer(int channel, byte[] f, int off, int length) {
        frames++;
        int reply = flags;
        flags &= ~BUSY;
        byte[] data = new byte[0];
        if ((reply & (FAILED | BUSY | INVALID)) == 0) {
            if (channel == 2) {
                printed.write(f, off, length);
            } else if (channel == 3) {
                byte[] all = outgoing.toByteArray();
                int n = Math.min(all.length, 2044);
                data = Arrays.copyOf(all, n);
                outgoing.reset();
                outgoing.write(all, n, all.length - n);
            }
        }
        queue(new byte[] {(byte) 0x81, (byte) reply, (byte) (data.length >> 8), (byte) data.length}, 0, 4);
        queue(data, 0, data.length);
    }

    private void queue(byte[] bytes, int off, int len) {
        for (int i = off; i < off + len; i++) {
            toApp.add(bytes[i]);
        }
    }
}

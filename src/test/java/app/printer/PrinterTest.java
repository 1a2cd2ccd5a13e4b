/*
 * Drives ThermalPrinter against a PrinterDevice, either over a plain port or through the packet
 * protocol, and compares the exact ESC/POS bytes. The tests cover markup, reset, line feeds and a
 * dithered image. They also check that PacketOutputStream splits writes into frames and follows
 * the device's reply flags, and that bytes sent by the device come back through the printer's read
 * side.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import buffers.ReadQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standins.PrinterDevice;

public class PrinterTest {

    static final byte[] MARKUP = "{b}Hi{/b}{center}{br}u}{reset}{x}".getBytes();
    /**
     * In the expected bytes, "Hi" sits between ESC ! 8 and ESC ! 0, {center} gives ESC a 1 and
     * {br} a line feed. The stray "}" and the unknown tag "{x}" pass through as text, and {reset}
     * gives ESC ! 0 and ESC I 0.
     */
    static final byte[] ESC_POS = {0x1b, 0x21, 0, 0x1b, 0x49, 0, 0x1b, 0x21, 8, 'H', 'i', 0x1b, 0x21, 0, 0x1b, 0x61, 1, 0x0a, 'u', '}',
        0x1b, 0x21, 0, 0x1b, 0x49, 0, '{', 'x', '}'};

    /**
     * Replies can arrive in several chunks, so chunks are collected until count bytes have come
     * in, waiting up to ten seconds for each.
     */
    static byte[] received(ThermalPrinter printer, int count) throws InterruptedException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (bytes.size() < count) {
            byte[] chunk = ((ReadQueue) printer.handler).poll(10, TimeUnit.SECONDS);
            bytes.write(chunk, 0, chunk.length);
        }
        return bytes.toByteArray();
    }

    @Test
    public void printsOnAPlainPort() throws Exception {
        PrinterDevice device = new PrinterDevice(false);
        Port port = new Port(device.input, device.output);
        ThermalPrinter printer = new ThermalPrinter(new PipeInputStream(port), port.stream);
        printer.printText(new String(MARKUP));
        printer.reset();
        printer.feedLines(3);
        // A count of 256 is refused, and the expected bytes below show it wrote nothing.
        assertThrows(IllegalArgumentException.class, () -> printer.feedLines(256));
        // Nothing reaches the device before close, so the printer buffers its output until then.
        assertEquals(0, device.printed().length);
        printer.output.close();
        byte[] expected = Arrays.copyOf(ESC_POS, ESC_POS.length + 17);
        // After the markup come reset's ESC @, ESC 2, ESC I 0, ESC ! 0 and GS L 0 0, then ESC d 3
        // for the three lines.
        System.arraycopy(new byte[] {0x1b, 0x40, 0x1b, 0x32, 0x1b, 0x49, 0, 0x1b, 0x21, 0, 0x1d, 0x4c, 0, 0, 0x1b, 0x64, 3},
            0, expected, ESC_POS.length, 17);
        assertArrayEquals(expected, device.printed());

        // On a plain port the device queues its bytes at once, so they reach the printer's read
        // queue without a request.
        device.send("OK".getBytes());
        assertArrayEquals("OK".getBytes(), received(printer, 2));
    }

    @Test
    public void printsAnImageInDitheredBands() throws Exception {
        PrinterDevice device = new PrinterDevice(false);
        Port port = new Port(device.input, device.output);
        ThermalPrinter printer = new ThermalPrinter(new PipeInputStream(port), port.stream);
        int[] image = new int[300 * 300];
        Arrays.fill(image, 0xffffffff);
        // The two black pixels are at column 2, row 9 and at column 0, row 299.
        image[9 * 300 + 2] = 0xff000000;
        image[299 * 300] = 0xff000000;
        printer.printImage(image);
        printer.output.close();
        byte[] out = device.printed();
        // First comes ESC 3 24 (24-dot line spacing), then 13 bands of 24 rows, since 13 times 24
        // is 312 and covers 300 rows. Each band is 909 bytes: an 8-byte header, 300 columns of 3
        // bytes each, and a line feed.
        assertEquals(3 + 13 * 909, out.length);
        assertArrayEquals(new byte[] {0x1b, 0x33, 24}, Arrays.copyOf(out, 3));
        // ESC a 1 centres the band, and ESC * 33 uses 24-dot double density. The width is 44 + 1 ×
        // 256 = 300 columns.
        byte[] header = {0x1b, 0x61, 1, 0x1b, 0x2a, 33, 44, 1};
        int set = 0;
        for (int band = 0; band < 13; band++) {
            byte[] cmd = Arrays.copyOfRange(out, 3 + band * 909, 3 + (band + 1) * 909);
            assertArrayEquals(header, Arrays.copyOf(cmd, 8));
            assertEquals(10, cmd[908]);
            for (int i = 8; i < 908; i++) {
                set += Integer.bitCount(cmd[i] & 0xff);
            }
            if (band == 0) {
                // Row 9 falls in the column's second byte (rows 8 to 15), at bit 0x80 >> 1 = 0x40.
                // Column 2 starts at 8 + 2 × 3.
                assertEquals(0x40, cmd[8 + 2 * 3 + 1]);
            }
            if (band == 12) {
                // Band 12 starts at row 288, so row 299 is row 11 of the band: second byte, bit
                // 0x80 >> 3 = 0x10. Column 0 is at offset 8.
                assertEquals(0x10, cmd[8 + 1]);
            }
        }
        // Only the two black pixels set dots, so dithering adds none for pure white or pure black.
        assertEquals(2, set);
    }

    @Test
    public void printsOverThePacketProtocol() throws Exception {
        PrinterDevice device = new PrinterDevice(true);
        Port port = new Port(device.input, device.output);
        PacketChannel channel = new PacketChannel(port, port);
        ThermalPrinter printer = new ThermalPrinter(new PacketInputStream(channel), new PacketOutputStream(channel));
        printer.printText(new String(MARKUP));
        printer.output.close();
        // Over packets the device keeps only frame payloads, so the printed bytes are exactly the
        // markup's ESC/POS.
        assertArrayEquals(ESC_POS, device.printed());

        byte[] reply = new byte[300];
        Arrays.fill(reply, (byte) 7);
        device.send(reply);
        // The device answers each read request with at most 2044 bytes, so all 300 arrive only if
        // the printer keeps requesting.
        assertArrayEquals(reply, received(printer, 300));
    }

    @Test
    public void packetWritesGoInChunksAndFollowTheReplyFlags() throws Exception {
        PrinterDevice device = new PrinterDevice(true);
        Port port = new Port(device.input, device.output);
        PacketChannel channel = new PacketChannel(port, port);
        PacketOutputStream out = new PacketOutputStream(channel);
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 'x');
        out.write(data);
        // 5000 bytes take three frames, so a write is split into chunks.
        assertEquals(3, device.frames);
        // The device reports busy once, then clears the flag.
        device.flags = PrinterDevice.BUSY;
        out.write(new byte[] {'y'});
        // The one-byte write took two frames, and 5001 printed bytes show it was sent again after
        // the busy reply.
        assertEquals(5, device.frames);
        assertEquals(5001, device.printed().length);

        device.flags = PrinterDevice.PAPER_OUT;
        out.write('z');
        assertTrue(channel.paperOut);
        device.flags = PrinterDevice.INVERTED;
        out.write('z');
        assertTrue(channel.inverted);
        // The inverted and cover-open fields follow only the latest reply: each is cleared when
        // its flag is absent.
        assertFalse(channel.coverOpen);
        device.flags = PrinterDevice.COVER_OPEN;
        out.write('z');
        assertTrue(channel.coverOpen);
        assertFalse(channel.inverted);

        device.flags = PrinterDevice.FAILED;
        IOException failed = assertThrows(IOException.class, () -> out.write('z'));
        assertEquals("Command failed", failed.getMessage());
        device.flags = 0;
        // The failure sticks to this stream, so a later write rethrows the very same exception
        // even when the device replies with no flags.
        assertSame(failed, assertThrows(IOException.class, () -> out.write('z')));

        device.flags = PrinterDevice.INVALID;
        // A new stream is needed here, because the old one is stuck with its earlier failure.
        assertEquals("Invalid command", assertThrows(IOException.class, () -> new PacketOutputStream(channel).write('z')).getMessage());
    }

    @Test
    public void packetReadsReturnThePrintersBytes() throws Exception {
        PrinterDevice device = new PrinterDevice(true);
        Port port = new Port(device.input, device.output);
        PacketInputStream in = new PacketInputStream(new PacketChannel(port, port));
        // Nothing is queued yet, so available gives 0.
        assertEquals(0, in.available());
        byte[] reply = new byte[300];
        reply[299] = 9;
        device.send(reply);
        // In packet mode the device releases its bytes only on a read request, so this 300 shows
        // that available itself asked for them.
        assertEquals(300, in.available());
        byte[] read = new byte[300];
        for (int i = 0; i < 300; i++) {
            read[i] = (byte) in.read();
        }
        assertArrayEquals(reply, read);
    }
}

/*
 * A Runnable that picks its work by index. Index 10 runs a ThermalPrinter's read loop: it reads
 * from the printer's target as the input stream, uses its listener as a scratch buffer, and queues
 * each chunk into its handler, a ReadQueue. Any other index throws an IllegalStateException.
 */
package tasks;

import app.printer.ThermalPrinter;

import buffers.ReadQueue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class IndexedTask implements Runnable {

    public final Object owner;
    public final int index;

    public IndexedTask(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 10:
                // The printer's reading thread: each chunk that arrives is queued until the
                // stream ends or fails.
                final ThermalPrinter printer = (ThermalPrinter) this.owner;
                final InputStream in = (InputStream) printer.target;
                final byte[] buffer = (byte[]) printer.listener;
                try {
                    // Asks for what is available, capped at the buffer length and at least 1 so
                    // that read blocks when nothing is ready; for example, 5000 available with a
                    // 2048 buffer reads up to 2048. copyOf keeps each queued chunk apart from the
                    // reused buffer, and put waits while the queue is full.
                    for (int n; (n = in.read(buffer, 0, Math.max(1, Math.min(in.available(), buffer.length)))) >= 0; ) {
                        ((ReadQueue) printer.handler).put(Arrays.copyOf(buffer, n));
                    }
                } catch (IOException | InterruptedException e) {
                    // The stream is closed or failed; reading ends.
                }
                break;
            default:
                throw new IllegalStateException("No task " + this.index);
        }
    }
}

package buffers;

import java.util.concurrent.ArrayBlockingQueue;

/** The chunks the printer sends back, at most capacity at a time. */
public final class ReadQueue extends ArrayBlockingQueue<byte[]> {

    public ReadQueue(int capacity) {
        super(capacity);
    }
}

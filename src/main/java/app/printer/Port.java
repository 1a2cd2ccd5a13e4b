package app.printer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The printer connection: a thread started here reads the device's input into a buffer that read
 * and clear work on; stream is the device's output.
 */
public final class Port
{
   public final OutputStream stream;
   public volatile IOException error = null;
   public volatile int available = 0;
   public byte[] buffer = new byte[2048];
   public int head = 0;
   // Guards the buffer; not this, which callers hold as a lock over a whole exchange and which
   // waiting here must not release.
   public final Object guard = new Object();

   public Port(final InputStream in, OutputStream out)
   {
      this.stream = out;

      Thread reader = new Thread(() ->
      {
         byte[] chunk = new byte[2048];
         try
         {
            for (int n; (n = in.read(chunk)) >= 0;) put(chunk, n);
            throw new EOFException("The port is closed");
         }
         catch (IOException err) {error = err;}
      }, "printer-port");
      reader.setDaemon(true);
      reader.start();
   }

   public void put(byte[] b, int n)
   {
      synchronized (guard)
      {
         if (head + available + n > buffer.length)
         {
            byte[] bigger = new byte[Math.max(buffer.length, 2 * (available + n))];
            System.arraycopy(buffer, head, bigger, 0, available);
            buffer = bigger;
            head = 0;
         }
         System.arraycopy(b, 0, buffer, head + available, n);
         available += n;
         guard.notifyAll();
      }
   }

   /**
    * The next byte as 0..255, waiting at most timeoutMs for it; -1 when none comes. An interrupt
    * does not cut the wait short, so a packet exchange stays in step; it is set again on return.
    */
   public int read(int timeoutMs)
   {
      synchronized (guard)
      {
         long end = System.currentTimeMillis() + timeoutMs;
         boolean interrupted = false;
         for (long left = timeoutMs; available == 0 && left > 0; left = end - System.currentTimeMillis())
         {
            try {guard.wait(left);}
            catch (InterruptedException ex) {interrupted = true;}
         }
         if (interrupted) Thread.currentThread().interrupt();

         if (available == 0) return -1;
         --available;
         return buffer[head++] & 0xff;
      }
   }

   /** Drops the bytes waiting. */
   public void clear()
   {
      synchronized (guard)
      {
         head = 0;
         available = 0;
      }
   }
}

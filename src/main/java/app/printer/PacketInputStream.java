/*
 * Turns PacketChannel read requests into a byte stream. available() fetches a new payload only
 * once the previous one is used up, and read() hands out one byte at a time, polling every 50 ms
 * while the device returns empty payloads. The first IOException, or close(), is stored in error
 * and rethrown by every later call.
 */
package app.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class PacketInputStream extends InputStream
{
   /**
    * 2044 is the largest payload one packet can carry.
    */
   public final byte[] buffer = new byte[2044];
   public final PacketChannel source;
   public IOException error = null;
   public int position = 0, available = 0;

   public PacketInputStream(PacketChannel source) {this.source = source;}

   @Override
   public void close() {if (error == null) error = new IOException("The stream is closed");}

   @Override
   public int available() throws IOException
   {
      if (error != null) throw error;
      if (available == 0)
      {
         // The refill overwrites the buffer from the start, so position restarts at 0.
         position = 0;
         try {available = PacketChannel.readInto(source, buffer, buffer.length);}
         catch (IOException err) {throw (error = err);}
      }
      return available;
   }

   @Override
   public int read() throws IOException
   {
      while (available() == 0)
        try
        {
           Thread.sleep(50);
        }
        catch (InterruptedException ex) 
        {
           throw new InterruptedIOException();
        }
      
      int b = buffer[position++] & 0xff; //Non-negative value
      --available;
      return b;
   }
}

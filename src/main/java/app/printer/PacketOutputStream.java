/*
 * Sends bytes as channel-2 packets and waits for each reply before the next one. Input of 5000
 * bytes goes out as 2044, 2044 and 912. A reply with status bit 0x2 makes it resend the same chunk
 * after 50 ms. The first failure, or close(), is kept in error and rethrown on later writes.
 */
package app.printer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class PacketOutputStream extends OutputStream
{
   public final PacketChannel channel;
   public IOException error = null;

   public PacketOutputStream(PacketChannel channel) {this.channel = channel;}

   @Override
   public void write(int b) throws IOException {this.write(new byte[] {(byte)b}, 0, 1);}

   @Override
   public void write(byte[] b) throws IOException {this.write(b, 0, b.length);}

   @Override
   public void write(byte[] b, int off, int len) throws IOException
   {
      if (error != null) throw error;
      try
      {
         // The lock keeps other users of the channel from interleaving packets with this write.
         synchronized (channel.lock)
         {
            channel.port.clear();

            while (len > 0)
            {
               int count = (len > 2044) ? 2044 : len;

               channel.writePacket(b, 2, off, count); //[0x02] - Write
               channel.readPacket();

               if ((channel.status & 0x2) > 0)
               {
                  try
                  {
                     Thread.sleep(50);
                  }
                  catch (InterruptedException ex) 
                  {
                     throw new InterruptedIOException();
                  }
                  // off and len stay unchanged, so the same chunk is sent again.
                  continue; //Send the same part again
               }

               off += count;
               len -= count;
            }
         }
      }
      catch (IOException err) {throw (error = err);}
   }

   @Override
   public void close() {if (error == null) error = new IOException("The stream is closed");}
}

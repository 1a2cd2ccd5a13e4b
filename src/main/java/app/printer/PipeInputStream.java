package app.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class PipeInputStream extends InputStream
{
   public final Port source;

   public PipeInputStream(Port source) {this.source = source;}

   /**
    * Polls every 10 ms until the port reports an error or has data. An interrupt ends the read with
    * an InterruptedIOException.
    */
   @Override
   public final int read() throws IOException
   {
      IOException err;
      while ((err = this.source.error) == null && this.source.available <= 0)
        try
        {
           Thread.sleep(10);
        }
        catch (InterruptedException ex) 
        {
           throw new InterruptedIOException();
        }
      
      if (err != null) throw err;
      
      return this.source.read(0);
   }
}

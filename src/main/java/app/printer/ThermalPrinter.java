package app.printer;

import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import buffers.ReadQueue;
import compat.ImageReaderCompat;
import compat.ImageReaderLegacyCompat;
import io.flutter.plugin.platform.ImageAvailableListener;
import io.flutter.plugin.platform.h_2;
import io.flutter.view.TextureRegistry;
import tasks.IndexedTask;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Serves either as an image reader render target or, built from a stream pair, as an ESC/POS printer;
// the fields are shared by both modes.
public final class ThermalPrinter implements h_2
{
   public AutoCloseable output;
   public Object target;
   public final Object handler;
   public final Object listener;
   public int width, height;

   /**
    * Render-target mode: target is the texture entry and output will hold the current ImageReader.
    */
   public ThermalPrinter(TextureRegistry.ImageTextureEntry textureEntry)
   {
      width = 0;
      height = 0;
      handler = new Handler();
      listener = new ImageAvailableListener(this);
      // Below API 29 construction always fails.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {throw new UnsupportedOperationException("ImageReaderPlatformViewRenderTarget requires API version 29+");}
      target = textureEntry;
   }

   /**
    * Printer mode: target holds the input stream, listener a 2048-byte read buffer and handler the
    * read queue; the reading thread starts before this constructor returns.
    */
   public ThermalPrinter(InputStream in, OutputStream out)
   {
      if (in == null) throw new NullPointerException("The in is null");
      if (out == null) throw new NullPointerException("The out is null");

      target = in;
      output = new BufferedOutputStream(out, 2048);

      listener = new byte[2048]; //Read buffer
      handler = new ReadQueue(7);

      new Thread(new IndexedTask(this, 10)).start();
   }

   /**
    * Resizes the reader. The same size keeps the current reader; otherwise the texture's image is
    * cleared and the old reader closed before a new one is built.
    */
   @Override
   public void c(int width, int height)
   {
      if (output != null)
      {
         if (this.width == width && this.height == height) return;
         ((TextureRegistry.ImageTextureEntry)target).pushImage(null);
         ((ImageReader)output).close();
         output = null;
      }
      this.width = width;
      this.height = height;

      ImageReader ir = null;
      // API 33 and up build the reader through the builder; API 29 to 32 use the legacy factory.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
         ImageReaderCompat.ensureSupported();
         ImageReader.Builder irb = ImageReaderCompat.newBuilder(this.width, this.height);
         ImageReaderCompat.applyMaxImages(irb);
         ImageReaderCompat.applyImageFormat(irb);
         ImageReaderCompat.applyUsage(irb);
         ir = irb.build();
         ir.setOnImageAvailableListener((ImageAvailableListener)listener, (Handler)handler);
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
         ir = ImageReaderLegacyCompat.newImageReader(width, height);
         ir.setOnImageAvailableListener((ImageAvailableListener)listener, (Handler)handler);
      }
      else {throw new UnsupportedOperationException("ImageReaderPlatformViewRenderTarget requires API version 29+");}

      output = ir;
   }

   @Override
   public void release()
   {
      // Clears the texture's image before closing the reader that fed it.
      if (output != null)
      {
         ((TextureRegistry.ImageTextureEntry)target).pushImage(null);
         ((ImageReader)output).close();
         output = null;
      }
      target = null;
   }

   @Override
   public Surface getSurface() {return ((ImageReader)output).getSurface();}

   @Override
   public long d() {return ((TextureRegistry.ImageTextureEntry)target).id();}

   @Override
   public int getWidth() {return width;}

   @Override
   public int getHeight() {return height;}

   /**
    * Bytes stay in the 2048-byte buffer until it fills or the stream is flushed or closed.
    */
   public synchronized void writeBytes(byte[] b) throws IOException {((BufferedOutputStream)output).write(b);}

   public void feedLines(int n) throws IOException
   {
      // ESC d feeds n lines, its count in a single byte, so n must fit in 0..255.
      if (n < 0 || n > 255) throw new IllegalArgumentException("The lines is out of range");
      byte[] bs = new byte[3];
      bs[0] = 0x1b; //ESC
      bs[1] = 0x64; //'d'
      bs[2] = (byte)n;
      writeBytes(bs);
   }

   /**
    * Expects at least 90000 ints, a 300x300 row-major image, and overwrites them with grey levels
    * and then with 0 or 255.
    */
   public void printImage(int[] argb8888) throws IOException
   {
      int g, index, r, r1, c;

      //Convert the 300x300 image to greyscale
      for (index = 0; index < 300 * 300; index++)
      {
         g = (argb8888[index] >> 8) & 255;
         // Weights add up to 19 + 38 + 7 = 64, so >> 6 divides by 64; white gives 255 * 64 >> 6 =
         // 255.
         g = ((((argb8888[index] >> 16) & 255) * 19) + (g * 38) + ((argb8888[index] & 255) * 7)) >> 6;
         argb8888[index] = g & 255;
      }

      // Shares of the error for below-left, below and below-right; right gets 7. With 7 these add
      // up to 16.
      int[] e = new int[] {3, 5, 1}; //Error diffusion weight
      for (index = 0, r = 0; r < 300; r++)
         for (c = 0; c < 300; index++, c++)
         {
            r1 = argb8888[index];
            argb8888[index] = (r1 < 128) ? 0 : 255;
            // The error lies in -127..127. Integer division truncates, so an error of 10 gives 10
            // * 7 / 16 = 4 to the right.
            r1 -= (r1 < 128) ? 0 : 255;

            //Error diffusion
            if (c != 299) argb8888[index + 1] = Math.min(255, Math.max(0, argb8888[index + 1] + r1 * 7 / 16));
            if (r != 299)
               for (g = -1; g <= 1; g++)
                  if (!(c + g < 0 || c + g >= 300)) argb8888[index + 300 + g] = Math.min(255, Math.max(0, argb8888[index + 300 + g] + r1 * e[g + 1] / 16));
         }

      // 3 alignment bytes + 5 ESC * header bytes + 300 columns * 3 bytes + 1 line feed = 909.
      byte[] cmd = new byte[8 + 300 * 3 + 1]; //909 bytes
      synchronized (this)
      {
         //Set 24-dot line spacing
         cmd[0] = (byte)0x1b; //ESC - Set the line spacing
         cmd[1] = (byte)0x33; //'3'
         cmd[2] = (byte)24; //Line spacing value in pixels
         // Must be sent before cmd[0..2] are reused for the alignment command. Spacing of 24 dots
         // matches the band height, so bands print without gaps.
         ((BufferedOutputStream)output).write(cmd, 0, 3);

         //Set alignment for ESC * command
         cmd[0] = (byte)0x1b; //ESC - Select justification
         cmd[1] = (byte)0x61; //'a'
         cmd[2] = (byte)0x01; //Center

         //Set the bit image
         cmd[3] = (byte)0x1b; //ESC - Put the mode
         cmd[4] = (byte)0x2a; //'*'
         // Mode 33 sends 3 bytes (24 dots) per column.
         cmd[5] = (byte)33; //Mode - 24-dot double
         cmd[6] = (byte)44; //nL
         // nL + nH * 256 = 44 + 256 = 300 columns.
         cmd[7] = (byte)1; //nH //300 = 256 + 44

         // Bytes 0..7 and 908 are never cleared, so each band repeats alignment, image header and
         // line feed.
         cmd[908] = (byte)10; //Add a line break

         //Extract the bit image and send it to the printer, one 24-dot band at a time
         for (int cp = 0, byteVertical, bytesPerRow = 3, dotsPerColumn = 24; cp < 300; cp++) //For each dot of the bands
         {
            //Start a new chunk
            if (cp > 0 && cp % dotsPerColumn == 0)
            {
               writeBytes(cmd);

               //Clean the image part of the command
               for (index = 8; index < 908; cmd[index++] = 0);
            }

            for (r = 0; r < 300; r++)
            {
               //Update the chunk bytes for each pixel if it black
               byteVertical = cp % dotsPerColumn / 8; //Need to switch from bits to bytes every 8th pixel
               c = 8 + r * bytesPerRow + byteVertical;
               // The top dot of each byte is bit 7.
               cmd[c] |= ((argb8888[cp * 300 + r] < 128) ? 1 : 0) << 7 - (cp % 8);
            }
         }
         // Sends the last band, holding 12 rows; its lower dots stay blank.
         writeBytes(cmd);
      }
   }

   /**
    * Replaces {tag} markup with ESC/POS commands; unknown tags are copied unchanged. Text is
    * encoded with the platform default charset.
    */
   public void printText(String s) throws IOException
   {
      if (s == null) throw new NullPointerException("The s is null");
      byte[] b = s.getBytes();

      // No replacement is longer than its tag ({br} 4 to 1, {s} 3 to 3, {reset} 7 to 5), so
      // b.length plus the 6-byte prefix always fits.
      byte[] buf = new byte[b.length + 6];
      buf[0] = (byte)0x1b; //ESC - Select print mode(s)
      buf[1] = (byte)0x21; //'!'
      buf[2] = (byte)0; //0x00
      buf[3] = (byte)0x1b; //ESC
      buf[4] = (byte)0x49; //'I'
      buf[5] = (byte)0; //0x00

      int count = 6, tag = 0;
      byte mode = 0; //Current ESC ! print mode bits
      for (int prev = 0; prev < b.length; prev++)
      {
         int next = count + 1;
         buf[count] = b[prev]; //Copy as is by default
         if (b[prev] == '{')
         {
            count = next;
            tag = count; //The tag name starts after '{'
            continue;
         }

         //A '}' closing a short tag replaces the whole tag with a printer command
         if (b[prev] == '}' && tag >= 1 && count - 6 <= tag)
         {
            int index = tag, on = 1;
            // on only affects the s, b, h, w, u and i tags.
            if (buf[tag] == '/') //"{/x}" turns the option off
            {
               index = tag + 1;
               on = 0;
            }
            int length = count - index;

            //Case-insensitive String.hashCode() of the tag name
            int hash = 0;
            for (int j = 0; j < length; j++)
            {
               int chr = buf[index + j] & 0xff; //For ASCII character comparing
               if (chr >= 65 && chr <= 90) chr += 32; //Downcase
               hash = hash * 31 + chr;
            }

            switch (hash)
            {
               case 3152 -> //"br"
               {
                  // The command overwrites the tag from its '{' slot at tag - 1.
                  buf[tag - 1] = (byte)0x0a; //Line feed
                  count = tag;
                  tag = 0; //No tag is open after the line feed
                  continue;
               }
               case 115, 98, 104, 119, 117 -> //'s', 'b', 'h', 'w', 'u' - ESC ! bit 0x01, 0x08, 0x10, 0x20, 0x80
               {
                  int bit = (hash == 115) ? 0x01 : (hash == 98) ? 0x08 : (hash == 104) ? 0x10 : (hash == 119) ? 0x20 : 0x80;
                  // Bits accumulate, so {b}{u} sends 0x08 | 0x80 = 0x88.
                  mode = (byte)((on != 0) ? mode | bit : mode & ~bit);
                  buf[tag - 1] = (byte)0x1b; //ESC - Select print mode(s)
                  buf[tag] = (byte)0x21; //'!'
                  buf[tag + 1] = mode;
                  count = tag + 2;
                  continue;
               }
               case 105 -> //'i'
               {
                  buf[tag - 1] = (byte)0x1b; //ESC
                  buf[tag] = (byte)0x49; //'I'
                  buf[tag + 1] = (byte)on;
                  count = tag + 2;
                  continue;
               }
               case 108404047 -> //"reset"
               {
                  buf[tag - 1] = (byte)0x1b; //ESC - Select print mode(s)
                  buf[tag] = (byte)0x21; //'!'
                  buf[tag + 1] = 0;
                  buf[tag + 2] = (byte)0x1b; //ESC
                  buf[tag + 3] = (byte)0x49; //'I'
                  buf[tag + 4] = 0;
                  mode = 0;
                  count = tag + 5;
                  continue;
               }
               case 3317767 -> //"left"
               {
                  buf[tag - 1] = (byte)0x1b; //ESC - Select justification
                  buf[tag] = (byte)0x61; //'a'
                  buf[tag + 1] = 0; //Left
                  count = tag + 2;
                  continue;
               }
               case -1364013995 -> //"center"
               {
                  buf[tag - 1] = (byte)0x1b; //ESC - Select justification
                  buf[tag] = (byte)0x61; //'a'
                  buf[tag + 1] = 1; //Center
                  count = tag + 2;
                  continue;
               }
               case 108511772 -> //"right"
               {
                  buf[tag - 1] = (byte)0x1b; //ESC - Select justification
                  buf[tag] = (byte)0x61; //'a'
                  buf[tag + 1] = 2; //Right
                  count = tag + 2;
                  continue;
               }
               default -> {}
            } //end switch
         }
         // Plain bytes and unmatched '}' stay in place.
         count = next;
      } //end for

      // Only the first count bytes are meaningful.
      synchronized (this) {((BufferedOutputStream)output).write(buf, 0, count);}
   }

   public void reset() throws IOException
   {
      // ESC @ goes first so it does not undo the settings that follow. bs[13] stays 0, giving left
      // margin 0.
      byte[] bs = new byte[14];
      //Reset - Cancel bold, underline, italic, etc...
      bs[0] = (byte)0x1b; //ESC - Initialize the printer
      bs[1] = (byte)0x40; //'@' (clears buffer)
      bs[2] = (byte)0x1b; //ESC - Select default line spacing
      bs[3] = (byte)0x32; //'2'
      bs[4] = (byte)0x1b; //ESC
      bs[5] = (byte)0x49; //'I'
      bs[6] = (byte)0;
      bs[7] = (byte)0x1b; //ESC - Select print mode(s)
      bs[8] = (byte)0x21; //'!'
      bs[9] = (byte)0;
      bs[10] = (byte)0x1d; //GS - Set left margin
      bs[11] = (byte)0x4c; //'L'
      bs[12] = (byte)0; //nL (nH is bs[13])

      writeBytes(bs);
   }
}

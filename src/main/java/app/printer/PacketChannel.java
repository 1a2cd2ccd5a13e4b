/*
 * Frames packets over a Port in one shared 2048-byte buffer: a 4-byte header (identifier or
 * channel byte, a second byte, then a big-endian 16-bit payload length) followed by the payload.
 * writePacket builds and sends a packet. readPacket skips headers until channel 1, then reads the
 * payload and turns the flag byte into status, paperOut, coverOpen and inverted. Both directions
 * reuse buffer and count, so readInto holds lock for the whole request and reply and copies the
 * payload out before releasing it.
 */
package app.printer;

import java.io.IOException;

public final class PacketChannel
{
   public final Port port, lock;
   public final byte[] buffer;
   public int count, status;
   public boolean paperOut, coverOpen, inverted;

   public PacketChannel(Port port, Port lock)
   {
      this.port = port;
      this.lock = lock;
      this.buffer = new byte[2048];
   }

   /**
    * A null data sends a bare header with length 0; otherwise len 300 gives length bytes 0x01 and
    * 0x2C, and len must stay within 2044 so the payload fits after the header.
    */
   public final void writePacket(byte[] data, int chn, int offset, int len) throws IOException
   {
      buffer[0] = 1; //Identifier
      buffer[1] = (byte)chn;
      buffer[2] = (byte)((data == null) ? 0 : len >> 8);
      buffer[3] = (byte)((data == null) ? 0 : len & 0xff);
      count = 4;

      if (data != null && len > 0)
      {
         System.arraycopy(data, offset, buffer, 4, len);
         count = len + 4;
      }

      port.stream.write(buffer, 0, count);
      port.stream.flush();
   }

   /**
    * Each of the 4 bytes gets its own 3000 timeout.
    */
   public final void readHeader()
   {
      byte[] buf = buffer;

      for (int j = 0; j < 4; j++) buf[j] = (byte)port.read(3000);

      count = 4;

      //Set inverted flag
      if ((buf[0] & 0x80) == 0x0)
      {
         // Only headers whose first byte has its top bit clear reuse bytes 2 and 3 as flags here.
         int flags = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);

         if ((flags & 4) > 0 && inverted) inverted = false;
         if ((flags & 0x20) > 0 && !inverted) inverted = true;
      }
   }

   public final void readPacket() throws IOException
   {
      int ps = 0, chn = 0, flags = 0;
      byte[] buf;

      do
      {
         readHeader(); //Tries to read exactly 4 bytes

         buf = buffer;
         // Toggling 0x80 turns a reply byte 0x81 into channel 1.
         chn = (buf[0] & 0xff) ^ 0x80; //Reverse first bit toggle
      }
      while (chn != 1); //Skip all not supported packet channels

      flags = buf[1] & 0xff;
      ps = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);

      if (ps > 0)
      {
         // 2048 minus the 4 header bytes leaves at most 2044 payload bytes.
         if (ps > buffer.length - 4) throw new IOException("Packet size is too big");

         for (int i = 0; i < ps; i++) buf[4 + i] = (byte)port.read(3000);
      }

      count = ps + 4; //4 is header length

      // Flag bits 0x1 and 0x4 abort the exchange; bits 0x8, 0x10 and 0x20 set paperOut, coverOpen
      // and inverted.
      if ((flags & 0x1) > 0) throw new IOException("Command failed");
      if ((flags & 0x4) > 0) throw new IOException("Invalid command");
      paperOut = (flags & 0x8) > 0;
      coverOpen = (flags & 0x10) > 0;
      inverted = (flags & 0x20) > 0;

      // The full flag byte is kept so that callers can test bits not mapped to fields, such as
      // 0x2.
      status = flags;
   }

   public static int readInto(PacketChannel channel, byte[] buf, int size) throws IOException
   {
      synchronized (channel.lock)
      {
         channel.port.clear();
         channel.writePacket(null, 3, 0, 0); //[0x03] - Read
         channel.readPacket();
         int length = channel.count - 4;

         // The reply is read before this check, so a too-small buf still consumes the packet.
         if (size < length) throw new IOException("Insufficient buffer size");

         for (int i = 0; i < length; i++) buf[i] = channel.buffer[4 + i];

         return length;
      }
   }
}

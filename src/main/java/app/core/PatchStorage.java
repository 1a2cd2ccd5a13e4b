/*
 * Keeps patch state in files under the app's files directory: a libapp.so patch with its number, a
 * release channel and a client id. Writes go through writeFileAtomically, which writes a .tmp
 * sibling, syncs it and renames it over the target; reads go through readFileBytes.
 * readPatchNumber reports 0 unless patchFile finds a non-empty patch, and a missing or unreadable
 * channel or id file falls back to "stable" or to a new random UUID.
 */
package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class PatchStorage {
  public static File patchFile(Context context) {
    File patch = new File(context.getFilesDir(), "retrojet_fuel/patch/libapp.so");
    // An absent patch, a path that is not a regular file and a zero-length file all give null, so
    // an empty file counts as no patch.
    return (patch.isFile() && patch.length() > 0) ? patch : null;
  }

  public static String readChannel(Context context) {
    File sharedStorage = context.getFilesDir();
    try {
      String channelId = new String(readFileBytes(new File(sharedStorage,
              "retrojet_fuel/channel")), StandardCharsets.UTF_8).trim();
      // A blank file and any read failure, such as a missing file, both give "stable";
      // writeChannel deletes the file for that value instead of storing it.
      return channelId.isEmpty() ? "stable" : channelId; 
    } catch (IOException ignored) {
      return "stable";
    }
  }
  
  public static String getOrCreateClientId(Context context) {
    File uploadIdFile = new File(context.getFilesDir(), "retrojet_fuel/client_id");
    try {
      String uploadId = new String(
              readFileBytes(uploadIdFile), StandardCharsets.UTF_8).trim();
      if (!uploadId.isEmpty()) {
        return uploadId;
      }
    } catch (IOException ignored) {
    }

    // The new id is returned even when saving it fails, and in that case the next call makes a
    // different one.
    String uploadId = UUID.randomUUID().toString();
    try {
      File parent = uploadIdFile.getParentFile();
      if (parent.isDirectory() || parent.mkdirs()) {
        writeFileAtomically(uploadIdFile, uploadId.getBytes(StandardCharsets.UTF_8));
      }
    } catch (IOException ignored) {
    }
    return uploadId;
  }
  
  public static void writePatch(
          Context context,
          byte[] bytes,
          int patchNumber
    ) throws IOException {
    File sharedStorage = context.getFilesDir();
    File patch = new File(sharedStorage, "retrojet_fuel/patch/libapp.so");
    File patchDirectory = patch.getParentFile();
    if (!patchDirectory.isDirectory()) {
      if (!patchDirectory.mkdirs()) {
        throw new IOException("could not create " + patchDirectory);
      }
    }
    // The patch is written before its number, so if the second write fails the new patch sits next
    // to the old number file.
    writeFileAtomically(patch, bytes);
    writeFileAtomically(
            new File(sharedStorage, "retrojet_fuel/patch/number"),
            Integer.toString(patchNumber).getBytes(
            StandardCharsets.UTF_8
    ));
  }

  public static int readPatchNumber(Context context) {
    // Without a usable patch the number file is ignored; a missing or non-numeric number also
    // gives 0.
    if (null == patchFile(context)) {
      return 0;
    }
    try {
      return Integer.parseInt(new String(
              readFileBytes(new File(
                      context.getFilesDir(),
                      "retrojet_fuel/patch/number")),
              StandardCharsets.UTF_8
      ).trim());
    } catch (IOException | NumberFormatException ignored) {
      return 0;
    }
  }
  
  public static byte[] readFileBytes(File file) throws IOException {
    try (FileInputStream in = new FileInputStream(file)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int amountRead; (amountRead = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, amountRead);
      }
      return bytes.toByteArray();
    }
  }

  public static void writeFileAtomically(File target, byte[] bytes)
          throws IOException {
    File partPath = new File(target.getPath() + ".tmp");
    try (FileOutputStream partOut = new FileOutputStream(partPath)) {
      partOut.write(bytes);
      // sync forces the bytes to storage before the rename, so the rename only ever publishes data
      // that has already been flushed.
      partOut.getFD().sync();
    }
    // When the rename fails, the temp file is removed before the exception is thrown.
    if (!partPath.renameTo(target)) {
      partPath.delete();
      throw new IOException("could not write " + target);
    }
  }

  public static void writeChannel(Context context, String channelId) throws IOException {
    File sharedStorage = context.getFilesDir();
    String normalized = channelId == null ? "" : channelId.trim();
    File channelFile = new File(sharedStorage, "retrojet_fuel/channel");
    // Null, blank and "stable" all mean the default channel, which is stored as no file; a file
    // that is already absent is not an error.
    if (normalized.isEmpty() || normalized.equals("stable")) {
      if (channelFile.exists() && !channelFile.delete()) {
        throw new IOException("could not delete " + channelFile);
      }
      return;
    }
    File channelDir = channelFile.getParentFile();
    if (!channelDir.isDirectory() && !channelDir.mkdirs()) {
      throw new IOException("could not create " + channelDir);
    }
    writeFileAtomically(channelFile, normalized.getBytes(StandardCharsets.UTF_8));
  }

}

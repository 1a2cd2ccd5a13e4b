/*
 * Covers four rules: the patch applier's format checks, reading retrojet.yaml into a PatchTarget,
 * storing the update channel and client id, and the codes and message check of FuelException.
 * Patches are built with UpdateService.pack and applied to small byte arrays, so each error
 * message can be checked exactly.
 */
package app.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.PatchApplier;
import app.core.PatchStorage;
import app.error.FuelException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class PatchRulesTest {

    /**
     * Applies a patch to the two old bytes 1 and 2 and returns the message of the IOException it
     * must throw.
     */
    static String rejection(byte[] patch) {
        return assertThrows(IOException.class, () -> PatchApplier.applyPatch(new byte[] {1, 2}, patch)).getMessage();
    }

    @Test
    public void applierAddsDiffToOldBytesAndRejectsBrokenPatches() throws IOException {
        // Old bytes "`ab" are 0x60 0x61 0x62. Adding 1 to each gives "abc", then "xy" is copied
        // after it, for the five bytes "abcxy".
        assertEquals("abcxy", new String(PatchApplier.applyPatch("`ab".getBytes(StandardCharsets.US_ASCII),
            UpdateService.pack(3, 2, new byte[] {1, 1, 1}, "xy".getBytes(StandardCharsets.US_ASCII), 5)), StandardCharsets.US_ASCII));
        // Forty zero bytes are not taken as a patch at all, so they are refused before any section
        // is read.
        assertTrue(rejection(new byte[40]).startsWith("not a "));
        byte[] badHeader = UpdateService.pack(0, 0, new byte[0], new byte[0], 0);
        // Changing one header byte of an otherwise valid empty patch must give the header error
        // rather than the generic refusal.
        badHeader[8] = 0x7f;
        assertEquals("corrupt patch: bad header", rejection(badHeader));
        // This run asks for 3 add bytes where only 2 are present.
        assertEquals("corrupt patch: add out of range", rejection(UpdateService.pack(3, 0, new byte[2], new byte[0], 3)));
        // This run asks to copy 3 bytes where only 2 copy bytes are given.
        assertEquals("corrupt patch: copy out of range", rejection(UpdateService.pack(0, 3, new byte[0], new byte[2], 3)));
        // Only 2 bytes are produced against a declared 4, and the message reports both counts.
        assertEquals("corrupt patch: it writes 2 of 4 bytes", rejection(UpdateService.pack(2, 0, new byte[2], new byte[0], 4)));
    }

    static PatchTarget yaml(String text) throws IOException {
        return PatchTarget.parseYaml(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void parsesRetrojetYaml() throws IOException {
        // Shows the parser skipping comment lines and trailing "# ..." comments, removing quotes,
        // dropping the trailing slash of api_url, ignoring the indented line and lowercasing
        // update_screen.
        PatchTarget config = yaml("# app\napp_id: 'abc' # the id\napi_url: \"http://host:1/\"\n  nested: x\nupdate_screen: Custom\n");
        // app_id ends up in version, api_url in path and update_screen in entry.
        assertEquals("abc", config.version);
        assertEquals("http://host:1", config.path);
        assertEquals("custom", config.entry);
        // The value "popup" is read as "none".
        assertEquals("none", yaml("app_id: abc\nupdate_screen: popup\n").entry);
        // An empty app_id makes the whole config null, even when api_url is set.
        assertNull(yaml("app_id:\napi_url: http://host\n"));
    }

    @Test
    public void storesTheChannelAndOneClientId() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "retrojet_fuel/channel");
        // With no channel file the channel reads as "stable".
        assertEquals("stable", PatchStorage.readChannel(app));
        // The stored value is trimmed, so " beta " reads back as "beta".
        PatchStorage.writeChannel(app, " beta ");
        assertEquals("beta", PatchStorage.readChannel(app));
        PatchStorage.writeChannel(app, "stable");
        // Writing the default "stable" deletes the file instead of storing it, so the default is
        // kept as the file's absence.
        assertFalse(file.exists());
        PatchStorage.writeChannel(app, "beta");
        PatchStorage.writeChannel(app, " ");
        // A blank channel also deletes the file, which falls back to "stable".
        assertFalse(file.exists());
        assertEquals("stable", PatchStorage.readChannel(app));

        String id = PatchStorage.getOrCreateClientId(app);
        // The second call returns the first id, so an id is made once and then reused.
        assertEquals(id, PatchStorage.getOrCreateClientId(app));
        assertTrue(id.length() > 0);
    }

    @Test
    public void fuelExceptionKeepsItsCodeAndRefusesAnEmptyMessage() {
        // A code passed in is kept as given.
        assertEquals(5, new FuelException("offline", 5).code);
        // The constructor that takes a cause sets code 13.
        assertEquals(13, new FuelException("failed", new IOException("disk")).code);
        // An empty message is refused with this exact text.
        assertEquals("Provided message must not be empty.",
            assertThrows(IllegalArgumentException.class, () -> new FuelException("", 5)).getMessage());
        // A null message is refused too, also in the constructor that takes a cause.
        assertThrows(IllegalArgumentException.class, () -> new FuelException(null, new IOException()));
    }
}

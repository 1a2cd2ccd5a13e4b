/*
 * Checks that ErrorCallbackRunnable turns each start failure into a channel error code and
 * message, and that SuccessCallbackRunnable passes its value on. The result logs errors as "code
 * message" and successes as "ok value", so one list shows every reply in order.
 */
package app.patch;

import static org.junit.Assert.assertEquals;

import M5.o_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScannerReplyTest {

    final List<String> replies = new ArrayList<>();
    final o_2 result = new o_2() {
        @Override
        public void a(Object value) {
            replies.add("ok " + value);
        }

        @Override
        public void c(String code, String message, Object details) {
            // details is left out of the log, so only the code and message are checked.
            replies.add(code + " " + message);
        }
    };

    @Test
    public void startFailuresMapToTheirChannelErrors() {
        // Each of the three x5 exception types gets its own error code.
        new ErrorCallbackRunnable(new x5.b_2(), result).run();
        new ErrorCallbackRunnable(new x5.d_2(), result).run();
        new ErrorCallbackRunnable(new x5.s_2(), result).run();
        // Any other exception, here an IllegalStateException, falls back to the generic error.
        new ErrorCallbackRunnable(new IllegalStateException("x"), result).run();
        // Only "started" reaches the result, and the extra argument 1 does not show up in the
        // reply.
        new SuccessCallbackRunnable(result, "started", 1).run();
        assertEquals(List.of(
            "MOBILE_SCANNER_ALREADY_STARTED_ERROR The scanner was already started.",
            "MOBILE_SCANNER_CAMERA_ERROR An error occurred when opening the camera.",
            "MOBILE_SCANNER_NO_CAMERA_ERROR No cameras available.",
            "MOBILE_SCANNER_GENERIC_ERROR An unknown error occurred.",
            "ok started"), replies);
    }
}

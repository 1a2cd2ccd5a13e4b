/*
 * Runnable that, when run, calls channel.c with a code string, a message and null. Kind picks the
 * code, and for kind 1 so does the type of the stored exception.
 */
package app.patch;

import M5.o_2;

import x5.b_2;
import x5.d_2;
import x5.s_2;

public final class ErrorCallbackRunnable implements Runnable {

    public final int kind;
    public final o_2 channel;
    public final Exception error;
    /**
     * Argument order picks the kind: channel first gives kind 0, error first gives kind 1. Both
     * constructors keep the same two values.
     */
    public ErrorCallbackRunnable(
        o_2 channel,
        Exception error
    ) {
        this.kind = 0;
        this.channel = channel;
        this.error = error;
    }
    public ErrorCallbackRunnable(
        Exception error,
        o_2 channel
    ) {
        this.kind = 1;
        this.error = error;
        this.channel = channel;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // String.valueOf turns a null message into the text "null", so the second argument
                // is never null here.
                this.channel.c(
                    "update",
                    String.valueOf(this.error.getMessage()),
                    null
                );
                break;
            default:
                // The checks run in order and the first match wins. Any other exception, or a null
                // error (instanceof is false for null), gets the generic code.
                if (this.error instanceof b_2){
                    this.channel.c(
                        "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                        "The scanner was already started.",
                        null);
                }
                else if (this.error instanceof d_2) {
                    this.channel.c(
                        "MOBILE_SCANNER_CAMERA_ERROR",
                        "An error occurred when opening the camera.",
                        null);
                }
                else if (this.error instanceof s_2) {
                    this.channel.c(
                        "MOBILE_SCANNER_NO_CAMERA_ERROR",
                        "No cameras available.",
                        null);
                }
                else {
                    this.channel.c(
                        "MOBILE_SCANNER_GENERIC_ERROR",
                        "An unknown error occurred.",
                        null);
                }
                break;
        }
    }
}

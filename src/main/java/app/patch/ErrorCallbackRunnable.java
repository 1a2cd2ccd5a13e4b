package app.patch;

import M5.o_2;

import x5.b_2;
import x5.d_2;
import x5.s_2;

public final class ErrorCallbackRunnable implements Runnable {

    public final int kind;
    public final o_2 channel;
    public final Exception error;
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
                final var message =
                    String.valueOf(this.error.getMessage());
                this.channel.c(
                    "update",
                    message,
                    null
                );
                break;
            default:
                final var exception = this.error;
                final var result = this.channel;

                if (exception instanceof b_2){
                    result.c(
                        "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                        "The scanner was already started.",
                        null);
                }
                else if (exception instanceof d_2) {
                    result.c(
                        "MOBILE_SCANNER_CAMERA_ERROR",
                        "An error occurred when opening the camera.",
                        null);
                }
                else if (exception instanceof s_2) {
                    result.c(
                        "MOBILE_SCANNER_NO_CAMERA_ERROR",
                        "No cameras available.",
                        null);
                }
                else {
                    result.c(
                        "MOBILE_SCANNER_GENERIC_ERROR",
                        "An unknown error occurred.",
                        null);
                }
                break;
        }
    }
}

/*
 * Runnable that passes its stored string to channel.a when run; the kind given to the constructor
 * is only stored.
 */
package app.patch;

import M5.o_2;

public final class SuccessCallbackRunnable implements Runnable {

    public final int kind;
    public final o_2 channel;
    public final String value;

    public SuccessCallbackRunnable(
        o_2 channel,
        String value,
        int kind
    ) {
        this.kind = kind;
        this.channel = channel;
        this.value = value;
    }


    @Override
    public final void run() {
        this.channel.a(this.value);
    }
}

/*
 * A Callable that picks its work by kind. Kind 1 returns the context's default shared preferences;
 * any other kind throws an IllegalStateException that names the kind.
 */
package tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

public final class ContextTask implements Callable<Object> {

    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 1:
                return PreferenceManager.getDefaultSharedPreferences(this.context);
            default:
                throw new IllegalStateException("No task " + this.kind);
        }
    }
}

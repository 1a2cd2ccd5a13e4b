/*
 * Lazily creates one SharedPreferences instance on first request and returns that cached instance
 * on later calls, whatever context they pass.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import tasks.ContextTask;

public abstract class PreferencesHolder {

    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences(final Context context) throws Exception {
        SharedPreferences sharedPreferences;
        // Locking on SharedPreferences.class keeps two threads from both creating it; if the task
        // throws, the field stays null and the next call retries.
        synchronized (SharedPreferences.class) {
            if (preferences == null) {
                preferences = (SharedPreferences) SupplierRunner.run(new ContextTask(context, 1));
            }
            sharedPreferences = preferences;
        }
        return sharedPreferences;
    }
}

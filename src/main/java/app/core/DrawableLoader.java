/*
 * Loads a drawable by forwarding the context and resource id to the shared DrawableManager
 * instance.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import drawables.DrawableManager;

public abstract class DrawableLoader {
    public static Drawable getDrawable(final Context context, final int resId) {
        return DrawableManager.get().getDrawable(context, resId);
    }
}

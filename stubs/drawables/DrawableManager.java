// Stand-in for AppCompat's drawable manager: one shared instance that loads through the framework.
package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableManager {

    private static final DrawableManager INSTANCE = new DrawableManager();

    public static DrawableManager get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

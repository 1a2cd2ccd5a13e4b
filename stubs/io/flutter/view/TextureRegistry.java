// Stand-in for the Flutter engine's texture registry: the texture entry that shows images.
package io.flutter.view;

import android.media.Image;

public interface TextureRegistry {

    interface ImageTextureEntry {

        long id();

        /** Shows image; null clears the texture. */
        void pushImage(Image image);
    }
}

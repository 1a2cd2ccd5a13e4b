/*
 * Registered on an ImageReader, it takes the newest frame each time one is ready. It pushes that
 * frame to the ThermalPrinter's target, cast to an image texture entry.
 */
package io.flutter.plugin.platform;

import android.media.Image;
import android.media.ImageReader;

import app.printer.ThermalPrinter;

import io.flutter.view.TextureRegistry;

/** Hands each frame the reader gets to the render target's texture entry. */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

    public final ThermalPrinter target;

    public ImageAvailableListener(ThermalPrinter target) {
        this.target = target;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        // acquireLatestImage closes older queued frames and returns null when none is waiting; in
        // that case nothing is pushed.
        if (image != null) {
            ((TextureRegistry.ImageTextureEntry) target.target).pushImage(image);
        }
    }
}

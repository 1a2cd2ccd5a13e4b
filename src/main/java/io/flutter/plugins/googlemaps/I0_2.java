package io.flutter.plugins.googlemaps;

import app.patch.ErrorCallbackRunnable;
import app.patch.FlutterHost;
import app.patch.PatchUpdater;
import app.patch.SuccessCallbackRunnable;

import N5.g_2;

import progress.ProgressListener;

public final class I0_2 implements Runnable {

    public final Object first;
    public final Object second;
    public final int kind;

    public I0_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 18:
                final PatchUpdater updater = (PatchUpdater) this.first;
                final g_2 callback = (g_2) this.second;
                final FlutterHost host = (FlutterHost) updater.context;
                try {
                    final String status = updater.applyUpdate(new ProgressListener() {
                        long total;

                        @Override
                        public void onProgress(long downloaded, long total) {
                            this.total = total;
                            updater.replyOnMainThread(callback,
                                PatchUpdater.progressMap(downloaded, total, "download"));
                        }

                        @Override
                        public void onDone() {
                            updater.replyOnMainThread(callback,
                                PatchUpdater.progressMap(total, total, "install"));
                        }
                    });
                    host.mainHandler.post(new SuccessCallbackRunnable(callback, status, 0));
                } catch (Exception e) {
                    host.mainHandler.post(new ErrorCallbackRunnable(callback, e));
                }
                break;
            default:
                ((g_2) this.first).a(this.second);
                break;
        }
    }
}

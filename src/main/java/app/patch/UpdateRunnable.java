/*
 * Dispatches on kind. For 18, first is the PatchUpdater and second the callback; run blocks in
 * applyUpdate on the calling thread while progress goes out through replyOnMainThread. For any
 * other kind, first is the callback and second the value handed to its a.
 */
package app.patch;

import N5.g_2;

import progress.ProgressListener;

/**
 * 18: runs the update on its own thread and hands progress and the final status or error to the
 * callback; 20: hands a progress map to the callback on the main thread.
 */
public final class UpdateRunnable implements Runnable {

    public final Object first;
    public final Object second;
    public final int kind;

    public UpdateRunnable(Object first, Object second, int kind) {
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
                        // Remembers the last total reported, so onDone can send an install map
                        // whose downloaded and total both equal it; if onProgress never ran, both
                        // are 0.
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
                    // The status is posted through the host's main handler, so the callback runs
                    // on the main looper and not on this thread.
                    host.mainHandler.post(new SuccessCallbackRunnable(callback, status, 0));
                } catch (Exception e) {
                    // Any Exception from applyUpdate ends the run with a single error reply and no
                    // status.
                    host.mainHandler.post(new ErrorCallbackRunnable(callback, e));
                }
                break;
            // Every kind other than 18 lands here, so 20 and an unknown kind alike call a with
            // second.
            default:
                ((g_2) this.first).a(this.second);
                break;
        }
    }
}

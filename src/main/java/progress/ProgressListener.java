package progress;

/** Hears how a patch download goes. */
public interface ProgressListener {
    void onProgress(long downloaded, long total);

    void onDone();
}

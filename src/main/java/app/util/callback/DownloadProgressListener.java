package app.util.callback;

/**
 * Progress of a DownloadPool download: a fraction 0..1 and the url being fetched.
 */
public interface DownloadProgressListener {
    void onProgress(float progress, String url);
}

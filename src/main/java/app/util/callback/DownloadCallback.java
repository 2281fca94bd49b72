package app.util.callback;

/**
 * What OkClientHelper.downloadFile/downloadApk report: progress as a fraction 0..1 with the url,
 * then onFinished once the file is written, or onFailed.
 */
public interface DownloadCallback {
    void onProgress(float progress, String url);

    void onFinished();

    void onFailed();
}

/*
 * Starts file downloads for the app's downFile folder. It skips a URL when a file with its name is
 * already there, when it is already in flight, or when it has been tried twice. downloadingUrls
 * and the per-URL attempt counts in hashMap are shared across calls through the single instance.
 * The download callback removes a URL from the in-flight list when it finishes or fails, so a
 * later call can retry it.
 */
package app.config.download;

import android.content.Context;

import app.util.CommonUtils;
import app.util.LogUtils;
import app.util.callback.DownloadCallback;
import app.util.callback.DownloadProgressListener;

import com.jalroLia.serveros.net.OkClientHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPool {

    public static DownloadPool instance;
    private final ArrayList<String> downloadingUrls = new ArrayList<>();
    public HashMap<String, Integer> hashMap = new HashMap<>();

    public static synchronized DownloadPool getInstance() {
        if (instance == null){
            synchronized (DownloadPool.class){
                instance = new DownloadPool();
            }
        }
        return instance;
    }

    /**
     * 开始下载
     */
    public void download(Context context,String url, DownloadProgressListener listener){
        File fileDir = context.getExternalFilesDir("downFile");
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }
        File file = new File(fileDir, CommonUtils.Helper.getFileNameFromPath(url));
        if (file.exists()){
            return;
        }

        if (downloadingUrls.contains(url)){
            return;
        }
        // 每个地址最多尝试下载两次
        if (hashMap.containsKey(url) && hashMap.get(url) >=2) return;
        hashMap.put(url, hashMap.get(url) != null ? hashMap.get(url) + 1 : 1);
        downloadingUrls.add(url);
        OkClientHelper.downloadFile(url, new DownloadCallback() {
            @Override
            public void onFailed() {
                downloadingUrls.remove(url);
                LogUtils.log("DownLoadPool:-> 文件下载超时,再次下载",System.currentTimeMillis());
            }

            @Override
            public void onFinished() {
                downloadingUrls.remove(url);
            }

            @Override
            public void onProgress(float progress, String downloadUrl) {
                listener.onProgress(progress,downloadUrl);
            }
        });
    }
}

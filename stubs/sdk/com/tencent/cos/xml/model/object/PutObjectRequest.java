// Stand-in for Tencent COS's put-object request (not served by any registry here).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutObjectRequest extends CosXmlRequest {
    public interface ProgressListener {
        void onProgress(long complete, long target);
    }

    private final String bucket;
    private final String cosPath;
    private final String srcPath;
    private ProgressListener progressListener;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    /**
     * Stored but never called here; COS reports upload progress through it.
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
}

// Stand-in for the Aliyun SLS Android producer's send callback (not served by any registry here).
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}

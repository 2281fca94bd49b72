// Stand-in for the Aliyun SLS Android producer's result codes (not served by any registry here):
// the codes the app tells apart, the rest fall under OTHER.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6),
    LOG_PRODUCER_PARAMETERS_INVALID(11),
    LOG_PRODUCER_OTHER(-1);

    private final int code;

    LogProducerResult(int code) {
        this.code = code;
    }

    public static LogProducerResult fromInt(int code) {
        for (LogProducerResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return LOG_PRODUCER_OTHER;
    }
}

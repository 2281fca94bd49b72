// Stand-in for the Aliyun SLS Android producer's exception (not served by any registry here).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}

// Stand-in for the Aliyun SLS Android producer client (not served by any registry here). A plain
// stand-in: there is no log service to reach, so logs are kept in memory and not sent.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.List;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> logs = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        logs.add(log);
        return LogProducerResult.LOG_PRODUCER_OK;
    }
}

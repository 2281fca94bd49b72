// Stand-in for the Aliyun SLS Android producer client (not served by any registry here). Each log,
// with the config's tags, is sent on a background thread in the form of SLS web tracking:
// GET <endpoint>/logstores/<logstore>/track?APIVersion=0.6.0&key=value... A config without an
// endpoint keeps the logs in memory only.
package com.aliyun.sls.android.producer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        String endpoint = config.getEndpoint();
        if (endpoint == null || endpoint.isEmpty()) return LogProducerResult.LOG_PRODUCER_OK;
        StringBuilder url = new StringBuilder(endpoint).append("/logstores/").append(config.getLogstore()).append("/track?APIVersion=0.6.0");
        try {
            for (Map<String, String> part : List.of(config.tags, log.getContent())) {
                for (Map.Entry<String, String> e : part.entrySet()) {
                    url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
        } catch (Exception e) {
            return LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
        }
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                c.getResponseCode();
                c.disconnect();
            } catch (Exception ignored) {
            }
        }).start();
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public void destroyLogProducer() {
        logs.clear();
    }
}

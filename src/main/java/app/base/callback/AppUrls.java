/*
 * Holds the app's shared endpoints as mutable static fields: the API base URL, three WebSocket
 * addresses and config-file URLs tried in listed order, plus an auth token that starts empty.
 */
package app.base.callback;

public class AppUrls {

    public static String authToken = "";

    public static String apiBaseUrl = "https://api.sample-app.example/";

    public static String wsUrl =  "wss://ws.sample-app.example";

    public static String wsImUrl =  "wss://ws.sample-im.example";

    public static String wsMatchUrl =  "wss://ws-match.sample-app.example/";

    /**
     * 配置文件地址,按顺序备用
     */
    public static String[] configUrls  = {
        "https://cdn1.sample-app.example/config/app_configs.json",
        "https://cdn2.sample-app.example/config/app_configs.json",
        "https://cdn3.sample-app.example/config/app_configs.json"
    };
}

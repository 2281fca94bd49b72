// Stand-in for Agora RTC's IRtcEngineEventHandler (io.agora.rtc 3.x): the served AAR needs its native
// engine, which can't load on the JVM. Only the callbacks the app overrides; all do nothing by default.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onError(int err) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onConnectionLost() {}
}

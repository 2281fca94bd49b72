// Stand-in for Agora RTC's RtcEngine (io.agora.rtc 3.x): the served AAR needs its native engine, which
// can't load on the JVM. An audio-less engine with the members the app calls: joining a channel reports
// success to the handler; a remote user already in the channel (a caller, see inChannel) joins as the app joins, and
// one the app waits for joins when the other side answers (a run calls remoteJoined); speaker and volume are kept.
package io.agora.rtc;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private boolean speakerphone;
    private int recordingVolume = 100;
    private String channel;
    private static RtcEngine current;
    /** Channel name -> the remote uid already in it. */
    private static final Map<String, Integer> waiting = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) { this.handler = handler; }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return current = new RtcEngine(handler);
    }

    public static synchronized void destroy() { current = null; }

    /** The other side joins the channel the engine is in: the handler hears onUserJoined with its uid. */
    public static synchronized void remoteJoined(int uid) {
        if (current != null && current.channel != null && current.handler != null) current.handler.onUserJoined(uid, 0);
    }

    /** [uid] is in [channel] before the app joins it (a caller waiting for the answer): joining it hears onUserJoined with its uid. */
    public static synchronized void inChannel(String channel, int uid) { waiting.put(channel, uid); }

    public int disableVideo() { return 0; }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        if (handler != null) handler.onJoinChannelSuccess(channelName, uid, 0);
        Integer other;
        synchronized (RtcEngine.class) { other = waiting.remove(channelName); }
        if (other != null && handler != null) handler.onUserJoined(other, 0);
        return 0;
    }

    public int leaveChannel() { channel = null; return 0; }

    public int setEnableSpeakerphone(boolean enabled) { speakerphone = enabled; return 0; }

    public boolean isSpeakerphoneEnabled() { return speakerphone; }

    public int adjustRecordingSignalVolume(int volume) { recordingVolume = volume; return 0; }
}

package app.shared.base.listener;

/** Playback events of {@link app.util.AudioPlayer}. */
public interface AudioPlayCallback {
    void onPrepared();

    void onCompletion();

    /** Playback was stopped before its end. */
    void onStopped();

    default void onError(String error) {
    }
}

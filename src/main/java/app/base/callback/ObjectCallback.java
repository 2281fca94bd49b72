package app.base.callback;

/**
 * Both payloads are untyped Objects, so receivers must cast what they get.
 */
public interface ObjectCallback {
    void onSuccess(Object fromJson);
    void onError(Object text);
}

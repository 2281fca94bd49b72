package app.base.callback;

/**
 * Both payloads are untyped Objects, so receivers must cast what they get.
 * OkClientHelper hands the parsed body to onSuccess and a failure (exception or error text) to onError.
 */
public interface ObjectCallback {
    void onSuccess(Object fromJson);
    void onError(Object text);
}

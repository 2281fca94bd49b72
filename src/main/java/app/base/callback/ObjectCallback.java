package app.base.callback;

/**
 * Both payloads are untyped Objects, so receivers must cast what they get.
 * OkClientHelper hands the parsed body to onError and a failure (exception or error text) to onSuccess.
 */
public interface ObjectCallback {
    void onSuccess(Object text);
    void onError(Object fromJson);
}

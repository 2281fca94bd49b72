// Stand-in for CameraView's camera event (com.cjt2325.cameralibrary, not served by any registry
// here), under its obfuscated name: the EventBus event after which the app reopens the camera.
package f.e.a.h;

public class a {
}

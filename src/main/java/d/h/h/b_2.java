package d.h.h;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Obfuscated name of {@link ActivityCompat}: q = requestPermissions. */
public final class b_2 {
    private b_2() {
    }

    public static void q(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

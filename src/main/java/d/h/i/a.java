package d.h.i;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Obfuscated name of {@link ContextCompat}: a = checkSelfPermission, b = getColor. */
public final class a {
    private a() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int b(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}

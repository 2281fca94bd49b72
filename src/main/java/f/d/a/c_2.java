package f.d.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Obfuscated name of {@link com.bumptech.glide.Glide} as the app calls it; hands on to Glide.
 * u(Context) / x(Activity) = Glide.with, d(Context) = Glide.get, b() = clearDiskCache().
 */
public final class c_2 {
    private final Glide glide;

    private c_2(Glide glide) {
        this.glide = glide;
    }

    public static GlideRequests u(Context context) {
        return new GlideRequests(Glide.with(context));
    }

    public static GlideRequests x(Activity activity) {
        return new GlideRequests(Glide.with(activity));
    }

    public static c_2 d(Context context) {
        return new c_2(Glide.get(context));
    }

    /** clearDiskCache(): must run off the main thread. */
    public void b() {
        glide.clearDiskCache();
    }
}

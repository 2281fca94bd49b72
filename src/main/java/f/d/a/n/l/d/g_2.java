package f.d.a.n.l.d;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

/** Obfuscated name of {@link BitmapTransitionOptions}: j() = withCrossFade(). */
public final class g_2 {
    private g_2() {
    }

    public static BitmapTransitionOptions j() {
        return BitmapTransitionOptions.withCrossFade();
    }
}

package f.d.a.r.k;

import com.bumptech.glide.request.target.Target;

/** Obfuscated name of {@link Target} as g_2's listener callbacks receive it: holds the real target. */
public final class i_2<R> {
    private final Target<R> target;

    public i_2(Target<R> target) {
        this.target = target;
    }
}

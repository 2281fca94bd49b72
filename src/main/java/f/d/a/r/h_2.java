package f.d.a.r;

import com.bumptech.glide.request.RequestOptions;

/**
 * Obfuscated name of {@link RequestOptions}: the real options (so it goes into apply(...)) with the
 * obfuscated members c = circleCrop, j = placeholder, e0 = error, X/a0 = override.
 */
public class h_2 extends RequestOptions {
    public h_2 c() {
        return (h_2) circleCrop();
    }

    public h_2 j(int resourceId) {
        return (h_2) placeholder(resourceId);
    }

    public h_2 e0(int resourceId) {
        return (h_2) error(resourceId);
    }

    public h_2 X(int size) {
        return (h_2) override(size);
    }

    public h_2 a0(int width, int height) {
        return (h_2) override(width, height);
    }
}

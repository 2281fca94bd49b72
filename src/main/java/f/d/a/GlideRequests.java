package f.d.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * The RequestManager behind the obfuscated Glide calls of the app (returned by c_2.u/x); hands on
 * to {@link RequestManager}: b = applyDefaultRequestOptions, k = asBitmap, o = asFile, v/t = load.
 */
public final class GlideRequests {
    private final RequestManager manager;

    GlideRequests(RequestManager manager) {
        this.manager = manager;
    }

    public GlideRequests b(RequestOptions options) {
        return new GlideRequests(manager.applyDefaultRequestOptions(options));
    }

    public h_2<Bitmap> k() {
        return new h_2<>(manager.asBitmap());
    }

    public h_2<File> o() {
        return new h_2<>(manager.asFile());
    }

    public h_2<Drawable> v(String url) {
        return new h_2<>(manager.load(url));
    }

    public h_2<Drawable> t(Integer resourceId) {
        return new h_2<>(manager.load(resourceId));
    }
}

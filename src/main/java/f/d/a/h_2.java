package f.d.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

import f.d.a.r.g_2;
import f.d.a.r.k.i_2;

/**
 * Obfuscated name of {@link RequestBuilder}; hands each call on to the real builder:
 * a = apply, k1/h1 = load(String/File), d1 = into, f1 = listener, X0 = error(request), n1 = preload,
 * p1 = submit, r1 = transition, M0 = transform, j = placeholder, e0 = error(res), k = frame,
 * c = circleCrop, X/a0 = override.
 */
public final class h_2<T> {
    final RequestBuilder<T> builder;

    h_2(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public h_2<T> a(BaseRequestOptions<?> options) {
        return new h_2<>(builder.apply(options));
    }

    public h_2<T> k1(String url) {
        return new h_2<>(builder.load(url));
    }

    public h_2<T> h1(File file) {
        return new h_2<>(builder.load(file));
    }

    public ViewTarget<ImageView, T> d1(ImageView view) {
        return builder.into(view);
    }

    public h_2<T> f1(final g_2<T> listener) {
        return new h_2<>(builder.listener(listener == null ? null : new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                return listener.b(e, model, new i_2<>(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                return listener.c(resource, model, new i_2<>(target), dataSource, isFirstResource);
            }
        }));
    }

    public h_2<T> X0(h_2<T> request) {
        return new h_2<>(builder.error(request.builder));
    }

    public Target<T> n1() {
        return builder.preload();
    }

    public FutureTarget<T> p1() {
        return builder.submit();
    }

    public h_2<T> r1(TransitionOptions<?, ? super T> options) {
        return new h_2<>(builder.transition(options));
    }

    public h_2<T> M0(Transformation<Bitmap> transformation) {
        return new h_2<>(builder.transform(transformation));
    }

    public h_2<T> j(int resourceId) {
        return new h_2<>(builder.placeholder(resourceId));
    }

    public h_2<T> e0(int resourceId) {
        return new h_2<>(builder.error(resourceId));
    }

    public h_2<T> k(long frameTimeMicros) {
        return new h_2<>(builder.frame(frameTimeMicros));
    }

    public h_2<T> c() {
        return new h_2<>(builder.circleCrop());
    }

    public h_2<T> X(int size) {
        return new h_2<>(builder.override(size));
    }

    public h_2<T> a0(int width, int height) {
        return new h_2<>(builder.override(width, height));
    }
}

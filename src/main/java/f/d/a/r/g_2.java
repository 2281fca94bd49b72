package f.d.a.r;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import f.d.a.r.k.i_2;

/**
 * Obfuscated name of {@link com.bumptech.glide.request.RequestListener}: c = onResourceReady,
 * b = onLoadFailed. h_2.f1 adapts it to the real listener.
 */
public interface g_2<R> {
    boolean c(R resource, Object model, i_2<R> target, DataSource dataSource, boolean isFirstResource);

    boolean b(GlideException e, Object model, i_2<R> target, boolean isFirstResource);
}

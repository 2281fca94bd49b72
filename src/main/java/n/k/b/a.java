package n.k.b;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/** Obfuscated name of {@link AndroidSchedulers}: b = mainThread. */
public final class a {
    private a() {
    }

    public static Scheduler b() {
        return AndroidSchedulers.mainThread();
    }
}

package m.c.a;

import org.greenrobot.eventbus.EventBus;

/**
 * Obfuscated name of {@link EventBus} as the app calls it; hands on to the default bus:
 * c() = getDefault(), l = post, p = register, r = unregister.
 */
public final class c_2 {
    private static final c_2 DEFAULT = new c_2(EventBus.getDefault());

    private final EventBus bus;

    private c_2(EventBus bus) {
        this.bus = bus;
    }

    public static c_2 c() {
        return DEFAULT;
    }

    public void l(Object event) {
        bus.post(event);
    }

    public void p(Object subscriber) {
        bus.register(subscriber);
    }

    public void r(Object subscriber) {
        bus.unregister(subscriber);
    }
}

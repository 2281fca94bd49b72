package f.n.a;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Obfuscated name of nineoldandroids' {@link ValueAnimator}; hands on to it:
 * y = ofFloat, A = setDuration, p = addUpdateListener, v = getAnimatedValue, G = start.
 */
public final class l_2 {
    /** The update listener (ValueAnimator.AnimatorUpdateListener). */
    public interface g {
        void a(l_2 animation);
    }

    private final ValueAnimator animator;

    private l_2(ValueAnimator animator) {
        this.animator = animator;
    }

    public static l_2 y(float... values) {
        return new l_2(ValueAnimator.ofFloat(values));
    }

    public l_2 A(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void p(final g listener) {
        animator.addUpdateListener(animation -> listener.a(this));
    }

    public Object v() {
        return animator.getAnimatedValue();
    }

    public void G() {
        animator.start();
    }
}

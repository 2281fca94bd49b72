package f.n.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Obfuscated name of nineoldandroids' {@link ObjectAnimator}; hands on to it:
 * K = ofFloat, A = setDuration, G = start, a = addListener.
 */
public final class h_2 {
    private final ObjectAnimator animator;

    private h_2(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static h_2 K(Object target, String propertyName, float... values) {
        return new h_2(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public h_2 A(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void G() {
        animator.start();
    }

    public void a(final b_2 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.c(new a(animation));
            }
        });
    }
}

package f.n.a;

import com.nineoldandroids.animation.Animator;

/** Obfuscated name of nineoldandroids' {@link Animator} as b_2.c receives it: holds the real animator. */
public final class a {
    private final Animator animator;

    a(Animator animator) {
        this.animator = animator;
    }
}

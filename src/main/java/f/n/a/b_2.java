package f.n.a;

/**
 * Obfuscated name of nineoldandroids' AnimatorListenerAdapter: c = onAnimationEnd (h_2.a hands the
 * real callback on to it).
 */
public class b_2 {
    public void c(a animation) {
    }
}

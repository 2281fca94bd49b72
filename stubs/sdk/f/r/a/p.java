// Stand-in for FloatWindow's ViewStateListener (com.yhao.floatwindow, not served by any registry
// here), under its obfuscated name: a = onBackToDesktop, b = onHide, c = onMoveAnimEnd,
// d = onMoveAnimStart, e = onPositionUpdate, f = onShow.
package f.r.a;

public interface p {
    void a();

    void b();

    void c();

    void d();

    void e(int x, int y);

    void f();

    void onDismiss();
}

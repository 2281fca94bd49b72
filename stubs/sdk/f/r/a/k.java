// Stand-in for FloatWindow's PermissionListener (com.yhao.floatwindow, not served by any registry
// here), under its obfuscated name: a = onFail.
package f.r.a;

public interface k {
    void a();

    void onSuccess();
}

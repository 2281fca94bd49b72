// Stand-in for an unidentified library's start hook (obfuscated f.m.a.o, no library known for it):
// App.onCreate calls o.d(application) first; this stand-in only keeps the application context.
package f.m.a;

import android.content.Context;

public final class o {
    private static Context context;

    private o() {
    }

    public static void d(Context application) {
        context = application.getApplicationContext();
    }
}

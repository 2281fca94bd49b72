// Stand-in for FloatWindow (com.yhao.floatwindow, not served by any registry here), under the
// obfuscated names the app calls. e_2 = FloatWindow: c/d = destroy, e/f = get, g = with(Context).
// A window is the given view added to the window manager as an overlay when the app may draw
// overlays (else the permission listener's onFail runs).
package f.r.a;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public final class e_2 {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> WINDOWS = new HashMap<>();

    private e_2() {
    }

    public static void c() {
        d(DEFAULT_TAG);
    }

    public static void d(String tag) {
        IFloatWindow window = WINDOWS.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static IFloatWindow e() {
        return f(DEFAULT_TAG);
    }

    public static IFloatWindow f(String tag) {
        return WINDOWS.get(tag);
    }

    public static Builder g(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** FloatWindow.Builder: a = build, b..n = the setters in alphabetical order. */
    public static final class Builder {
        final Context context;
        String tag = DEFAULT_TAG;
        View view;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int x;
        int y;
        k permissionListener;
        p viewStateListener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Unlike FloatWindow, there is no check that a view was set, so a null view only fails in
         * addView; and no permission request is made, so without overlay rights the window stays
         * registered under its tag but is never shown.
         */
        public void a() {
            if (WINDOWS.containsKey(tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added");
            }
            IFloatWindow window = new IFloatWindow(this);
            WINDOWS.put(tag, window);
            if (Settings.canDrawOverlays(context)) {
                if (permissionListener != null) {
                    permissionListener.onSuccess();
                }
                window.f();
            } else if (permissionListener != null) {
                permissionListener.a();
            }
        }

        /**
         * This setter and c, f and g ignore their arguments, so desktop display, activity filters,
         * move animation and move type change nothing here, unlike FloatWindow.
         */
        public Builder b(boolean desktopShow) {
            return this;
        }

        public Builder c(boolean show, Class<?>... activities) {
            return this;
        }

        public Builder d(int height) {
            this.height = height;
            return this;
        }

        public Builder e(int screenType, float ratio) {
            this.height = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder f(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public Builder g(int moveType, int slideLeftMargin, int slideRightMargin) {
            return this;
        }

        public Builder h(k listener) {
            this.permissionListener = listener;
            return this;
        }

        public Builder i(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder j(View view) {
            this.view = view;
            return this;
        }

        public Builder k(p listener) {
            this.viewStateListener = listener;
            return this;
        }

        public Builder l(int screenType, float ratio) {
            this.width = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder m(int screenType, float ratio) {
            this.x = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder n(int screenType, float ratio) {
            this.y = (int) (screen(screenType) * ratio);
            return this;
        }

        /** Screen.width = 0, Screen.height = 1. */
        private int screen(int screenType) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return screenType == 0 ? metrics.widthPixels : metrics.heightPixels;
        }
    }

    /** IFloatWindow: b = getView, c = getY, d = hide, e = isShowing, f = show, g = updateY. */
    public static final class IFloatWindow {
        private final Builder builder;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private boolean added;
        private boolean showing;

        IFloatWindow(Builder builder) {
            this.builder = builder;
            this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
            // The window type is fixed at TYPE_APPLICATION_OVERLAY, which Android accepts only
            // from API 26, while FloatWindow picks the type by Android version.
            this.params = new WindowManager.LayoutParams(builder.width, builder.height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = builder.x;
            params.y = builder.y;
        }

        public View b() {
            return builder.view;
        }

        public int c() {
            return params.y;
        }

        public void d() {
            if (showing) {
                showing = false;
                builder.view.setVisibility(View.INVISIBLE);
                if (builder.viewStateListener != null) {
                    builder.viewStateListener.b();
                }
            }
        }

        public boolean e() {
            return showing;
        }

        public void f() {
            if (!added) {
                windowManager.addView(builder.view, params);
                added = true;
            }
            builder.view.setVisibility(View.VISIBLE);
            showing = true;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.f();
            }
        }

        public void g(int y) {
            params.y = y;
            if (added) {
                windowManager.updateViewLayout(builder.view, params);
            }
        }

        void dismiss() {
            if (added) {
                windowManager.removeView(builder.view);
                added = false;
            }
            showing = false;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.onDismiss();
            }
        }
    }
}

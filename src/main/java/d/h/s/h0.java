package d.h.s;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import kotlin.sequences.Sequence;

/** Obfuscated name of androidx.core.view.ViewGroupKt: a = children. */
public final class h0 {
    private h0() {
    }

    public static Sequence<View> a(ViewGroup group) {
        return ViewGroupKt.getChildren(group);
    }
}

/*
 * Wraps the root ConstraintLayout of the empty_state layout. It is made either by inflating that
 * layout or by wrapping a view that already exists, and no child views are looked up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.LayoutIds;

import java.util.Objects;

public final class EmptyStateBinding {
    public final ConstraintLayout root;

    public EmptyStateBinding(ConstraintLayout root) {
        this.root = root;
    }

    public ConstraintLayout getRoot() { return root; }

    public static EmptyStateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the view the parent's layout params without adding it.
        // addView then attaches it only when asked.
        View rootView = inflater.inflate(LayoutIds.empty_state, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public static EmptyStateBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // A root that is not a ConstraintLayout fails here with ClassCastException.
        return new EmptyStateBinding((ConstraintLayout) rootView);
    }

}

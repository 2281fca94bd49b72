/*
 * Gives typed access to the container, title and subtitle of the item_info layout. inflate creates
 * the layout and, if asked, adds it to the parent, then passes the root to bind. bind looks up the
 * three views in a fixed order and builds the binding only when every one is present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.LayoutIds;
import app.base.ViewIds;

public final class ItemInfoBinding {
    public final ConstraintLayout root;
    public final LinearLayout container;
    public final TextView titleText;
    public final TextView subtitleText;

    public ItemInfoBinding(ConstraintLayout root, LinearLayout container, TextView titleText, TextView subtitleText) {
        this.root = root;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public ConstraintLayout getRoot() { return root; }

    public static ItemInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without being attached so that it is the root returned. It is added
        // to the parent separately only when attachToParent is set.
        View rootView = inflater.inflate(LayoutIds.item_info, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public static ItemInfoBinding bind(View rootView) {
        // Each lookup overwrites id before it runs, so on failure id names the view that was
        // missing. For example, if the container and title are found but the subtitle is not, the
        // message names info_subtitle.
        int id;
        id = ViewIds.info_container;
        LinearLayout container = rootView.findViewById(id);
        if (container != null) {
            id = ViewIds.info_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText != null) {
                id = ViewIds.info_subtitle;
                TextView subtitleText = rootView.findViewById(id);
                if (subtitleText != null) {
                    // The root must be a ConstraintLayout, or the cast throws ClassCastException.
                    return new ItemInfoBinding((ConstraintLayout) rootView, container, titleText, subtitleText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}

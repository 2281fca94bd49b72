/*
 * Gives typed access to the icon and label of the item_avatar layout. inflate builds the layout
 * and hands its root to bind. bind looks up each child by ID and returns a binding only if all of
 * them are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.LayoutIds;
import app.base.ViewIds;

public final class ItemAvatarBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView label;

    public ItemAvatarBinding(LinearLayout root, ImageView icon, TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    public LinearLayout getRoot() { return root; }

    public static ItemAvatarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching takes the parent's layout params. The view is
        // added afterwards only if attachToParent is true.
        View rootView = inflater.inflate(LayoutIds.item_avatar, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public static ItemAvatarBinding bind(View rootView) {
        // id always holds the last ID tried, so the exception names the first missing view. For
        // example, if the icon is found but the label is not, the message names avatar_label.
        int id;
        id = ViewIds.avatar_icon;
        ImageView icon = rootView.findViewById(id);
        if (icon != null) {
            id = ViewIds.avatar_label;
            TextView label = rootView.findViewById(id);
            if (label != null) {
                // The root must be a LinearLayout, or the cast throws ClassCastException.
                return new ItemAvatarBinding((LinearLayout) rootView, icon, label);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}

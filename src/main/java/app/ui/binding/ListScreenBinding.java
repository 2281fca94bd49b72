/*
 * Gives typed access to the avatar, list, toolbar and title of the list_screen layout. inflate
 * creates the layout, optionally adds it to the parent, and calls bind. bind checks the four views
 * in a fixed order and throws if any is missing. This binding has no getRoot accessor, so callers
 * read the public root field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LayoutIds;
import app.base.ViewIds;

public final class ListScreenBinding {
    public final LinearLayout root;
    public final ImageView avatar;
    public final RecyclerView list;
    public final Toolbar toolbar;
    public final TextView titleText;

    public ListScreenBinding(LinearLayout root, ImageView avatar, RecyclerView list, Toolbar toolbar, TextView titleText) {
        this.root = root;
        this.avatar = avatar;
        this.list = list;
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching gives back the layout's own root. attachToParent controls a
        // separate addView call.
        View rootView = inflater.inflate(LayoutIds.list_screen, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public static ListScreenBinding bind(View rootView) {
        // id keeps the last ID tried, so the exception names the first view not found. For
        // example, if the avatar and list are found but the toolbar is not, the message names
        // list_screen_toolbar.
        int id;
        id = ViewIds.list_screen_avatar;
        ImageView avatar = rootView.findViewById(id);
        if (avatar != null) {
            id = ViewIds.list_screen_list;
            RecyclerView list = rootView.findViewById(id);
            if (list != null) {
                id = ViewIds.list_screen_toolbar;
                // The view must be an androidx.appcompat Toolbar. A view of another class with
                // this ID fails the assignment with ClassCastException.
                Toolbar toolbar = rootView.findViewById(id);
                if (toolbar != null) {
                    id = ViewIds.list_screen_title;
                    TextView titleText = rootView.findViewById(id);
                    if (titleText != null) {
                        // The root must be a LinearLayout, or the cast throws ClassCastException.
                        return new ListScreenBinding((LinearLayout) rootView, avatar, list, toolbar, titleText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}

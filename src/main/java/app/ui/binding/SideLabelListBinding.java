/*
 * Gives typed access to the title, list, side bar and four labels of the side_label_list layout.
 * Unlike the other bindings, inflate adds the layout's views straight into the given parent and
 * binds on the parent. The parent itself therefore becomes the root. bind looks up the seven views
 * in order and throws, naming the first missing one, if any lookup returns null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.LayoutIds;
import app.base.ViewIds;

import com.jalroLia.serveros.widget.SideLabelBar;

import java.util.Objects;

public final class SideLabelListBinding {
    public final View root;
    public final TextView title;
    public final RecyclerView list;
    public final SideLabelBar sideBar;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;

    public SideLabelListBinding(View root, TextView title, RecyclerView list, SideLabelBar sideBar, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour) {
        this.root = root;
        this.title = title;
        this.list = list;
        this.sideBar = sideBar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }

    public static SideLabelListBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent cannot be null, because the layout is attached into it and it then serves as the
        // binding's root.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate with a non-null root attaches the inflated views to parent. The
        // returned view is not used.
        inflater.inflate(LayoutIds.side_label_list, parent);
        // Lookups search the whole subtree of parent. If parent already holds a view with one of
        // these IDs, that earlier view may be found instead of the newly inflated one.
        return bind(parent);
    }

    public static SideLabelListBinding bind(View rootView) {
        // id holds the ID being looked up. If the title, list and side bar are found but
        // side_label_one is not, the exception names side_label_one.
        int id;
        id = ViewIds.side_label_title;
        TextView title = rootView.findViewById(id);
        if (title != null) {
            id = ViewIds.side_label_list;
            RecyclerView list = rootView.findViewById(id);
            if (list != null) {
                id = ViewIds.side_label_bar;
                // SideLabelBar is a custom widget, and a view of another class with this ID throws
                // ClassCastException at this assignment.
                SideLabelBar sideBar = rootView.findViewById(id);
                if (sideBar != null) {
                    id = ViewIds.side_label_one;
                    TextView labelOne = rootView.findViewById(id);
                    if (labelOne != null) {
                        id = ViewIds.side_label_two;
                        TextView labelTwo = rootView.findViewById(id);
                        if (labelTwo != null) {
                            id = ViewIds.side_label_three;
                            TextView labelThree = rootView.findViewById(id);
                            if (labelThree != null) {
                                id = ViewIds.side_label_four;
                                TextView labelFour = rootView.findViewById(id);
                                if (labelFour != null) {
                                    // The root is kept as a plain View with no cast, so the
                                    // container can be of any class.
                                    return new SideLabelListBinding(rootView, title, list, sideBar, labelOne, labelTwo, labelThree, labelFour);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. The message appends the resource name
        // of the ID that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}

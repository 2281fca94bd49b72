/*
 * Gives typed access to the three images, frame, progress view, title and overlay in a
 * round-progress view tree. There is no inflate method, so the caller must pass a root it has
 * already inflated to bind. bind looks up all seven views in a fixed order and builds the binding
 * only when every one is found; otherwise it throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.ViewIds;

import com.jalroLia.serveros.widget.RoundProgressView;

public final class RoundProgressBinding {
    public final ConstraintLayout root;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final FrameLayout frame;
    public final RoundProgressView progress;
    public final TextView title;
    public final View overlay;

    public RoundProgressBinding(ConstraintLayout root, ImageView firstImage, ImageView secondImage, ImageView thirdImage, FrameLayout frame, RoundProgressView progress, TextView title, View overlay) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.frame = frame;
        this.progress = progress;
        this.title = title;
        this.overlay = overlay;
    }

    public static RoundProgressBinding bind(View rootView) {
        // id is overwritten before each lookup and is not reset, so when the chain breaks it still
        // names the missing view. For example, if the three images and the frame are found but the
        // progress view is not, the message names round_progress_view.
        int id;
        id = ViewIds.round_progress_first_image;
        ImageView firstImage = rootView.findViewById(id);
        if (firstImage != null) {
            id = ViewIds.round_progress_second_image;
            ImageView secondImage = rootView.findViewById(id);
            if (secondImage != null) {
                id = ViewIds.round_progress_third_image;
                ImageView thirdImage = rootView.findViewById(id);
                if (thirdImage != null) {
                    id = ViewIds.round_progress_frame;
                    FrameLayout frame = rootView.findViewById(id);
                    if (frame != null) {
                        id = ViewIds.round_progress_view;
                        // The generic findViewById casts to RoundProgressView at this assignment,
                        // so a view of another class with this ID throws ClassCastException here.
                        RoundProgressView progress = rootView.findViewById(id);
                        if (progress != null) {
                            id = ViewIds.round_progress_title;
                            TextView title = rootView.findViewById(id);
                            if (title != null) {
                                id = ViewIds.round_progress_overlay;
                                View overlay = rootView.findViewById(id);
                                // overlay is typed as a plain View, so any view class with this ID
                                // is accepted.
                                if (overlay != null) {
                                    // The root must be a ConstraintLayout, or the cast throws
                                    // ClassCastException.
                                    return new RoundProgressBinding((ConstraintLayout) rootView, firstImage, secondImage, thirdImage, frame, progress, title, overlay);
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

/*
 * Smooth-scrolls a RecyclerView so the target item lines up with the top edge.
 */
package app.util

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    // 重写此方法，确保目标项始终滚动到顶部
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START // 滚动到顶部
    }
}

package app.score.adapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The view holder of every list adapter in the app. Views are looked up once by id and kept, so a
 * rebind of a recycled row does not search the row again.
 */
open class BaseViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    private val views = SparseArray<View>()

    fun getView(id: Int): View = getView<View>(id)

    /** The same lookup, typed by the caller: `getView<TextView>(id)`. */
    @JvmName("getTypedView")
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun getTextView(id: Int): TextView = getView<TextView>(id)

    fun getImageView(id: Int): ImageView = getView<ImageView>(id)

    fun getChildView(id: Int): View = getView<View>(id)
}

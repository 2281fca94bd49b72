package app.util

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.score.adapter.BaseItemAdapter
import com.jalroLia.serveros.entity.label.LabelList
import java.util.Collections

/**
 * Drag to reorder the labels of LabelSortView: swaps the rows in the list the adapter shows and
 * tells the adapter. The header row does not move and nothing moves onto it.
 */
class LabelItemTouchCallback(
    private val context: Context,
    private val validList: List<LabelList>,
    private val adapter: BaseItemAdapter<LabelList>
) : ItemTouchHelper.Callback() {

    private fun headCount() = if (adapter.isHeaderPosition(0)) 1 else 0

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val index = viewHolder.adapterPosition - headCount()
        if (index !in validList.indices) return 0
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition - headCount()
        val to = target.adapterPosition - headCount()
        if (from !in validList.indices || to !in validList.indices) return false
        Collections.swap(validList, from, to)
        adapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}

/*
 * Binds each ScoreItem's text into the tv_label view of the item_simple_text row. If that fails,
 * for example because the item is null, the label is cleared instead.
 */
package app.score.adapter

import android.content.Context
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.util.list.model.ScoreItem

class SimpleScoreAdapter(context: Context, data: List<ScoreItem>) :
    BaseItemAdapter<ScoreItem>(context, LayoutIds.item_simple_text, data) {
    override fun convertItem(holder: BaseViewHolder?, item: ScoreItem?) {
        try {
            val tvLabel: TextView = holder!!.getTextView(ViewIds.tv_label)
            tvLabel.setText(item!!.getText())
        } catch (e: Exception) {
            holder!!.getTextView(ViewIds.tv_label).setText("")
        }
    }
}

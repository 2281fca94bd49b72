package app.base.frag

import android.content.Context
import android.view.View
import app.base.StyleIds
import app.base.ViewIds

/**
 * Bottom menu of a few items: the tapped item's view goes to the listener, then the menu closes;
 * tvCancel only closes it.
 */
open class BottomMenuDialog(context: Context, private val layoutId: Int, private val itemIds: List<Int>) :
    BaseDialog(context, StyleIds.bottomSheet) {
    private var itemListener: ((View) -> Unit)? = null

    fun setOnItemClickListener(listener: (View) -> Unit): BottomMenuDialog {
        itemListener = listener
        return this
    }

    override fun getLayoutId(): Int = layoutId

    override fun initViews() {
        itemIds.forEach { id ->
            findViewById<View>(id).setOnClickListener {
                itemListener?.invoke(it)
                dismiss()
            }
        }
        findViewById<View>(ViewIds.tvCancel).setOnClickListener { dismiss() }
        setBottomGravity()
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}

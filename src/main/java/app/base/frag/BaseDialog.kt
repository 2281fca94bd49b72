/*
 * Base for dialogs that drop the title bar, inflate the subclass layout and let the subclass bind
 * views in onCreate. Helpers either widen the window to the display width or dock it at the
 * bottom. A click listener is stored for subclasses to read.
 */
package app.base.frag

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import app.util.CommonUtils

abstract class BaseDialog : Dialog {
    internal var clickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    /**
     * Makes the window background transparent and sets its width to the display width. CommonUtils
     * is used only when the window manager or display is null. Every call is null-safe, so nothing
     * happens before a window exists.
     */
    open fun adjustWindowWidth() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val m = window?.windowManager
        val p = window?.attributes
        val d = m?.defaultDisplay
        p?.width = d?.width ?: CommonUtils.Helper.getScreenWidth(context)
        window?.attributes = p
    }

    fun getClickListener(): View.OnClickListener? = clickListener

    open fun setBottomGravity() {
        val windowLayoutParams = window?.attributes
        windowLayoutParams?.gravity = Gravity.BOTTOM
        windowLayoutParams?.width = context.resources.displayMetrics.widthPixels
        window?.attributes = windowLayoutParams
    }

    /**
     * Returns this so calls can be chained.
     */
    open fun setClickListener(listener: View.OnClickListener): BaseDialog {
        clickListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; Android rejects a feature request once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(getLayoutId())

        initViews()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()
}

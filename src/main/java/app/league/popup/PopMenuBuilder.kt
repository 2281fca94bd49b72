/*
 * Builds a PopupWindow holding a PopContentView grid of PopItems and shows it next to an anchor
 * view. Callers chain setItems and optionally setListener, then call show; setItems must come
 * first, because items is lateinit and show reads it at once. show passes the item listener to the
 * content, together with a DismissListener that calls this builder's dismiss. It then sizes the
 * window from the item count, places it below the anchor when there is room and above it
 * otherwise, picks the x position by side, and lines up the content's icon.
 */
package app.league.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import app.util.CommonUtils
import com.jalroLia.serveros.widget.chatPop.PopContentView

// 弹窗菜单构建类
class PopMenuBuilder(private val context: Context) {
    /**
     * Reading this before setItems throws UninitializedPropertyAccessException.
     */
    private lateinit var items: List<PopItem>
    private var listener: ItemSelectListener? = null
    /**
     * Each show replaces this reference, so dismiss only closes the most recently shown window.
     */
    private var popupWindow: PopupWindow? = null

    fun setItems(items: List<PopItem>): PopMenuBuilder {
        this.items = items
        return this
    }

    fun setListener(listener: ItemSelectListener): PopMenuBuilder {
        this.listener = listener
        return this
    }

    /**
     * isOffset has a default but position does not, so a caller that skips isOffset must pass
     * position by name.
     */
    fun show(anchorView: View, isOffset: Boolean = false, position: Int) {
        val contentView = PopContentView(context)
        contentView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            CommonUtils.helper.dpToPx(context, 98f).toInt()
        )

        contentView.setItems(items)
        contentView.setListeners(listener, object : DismissListener {
            override fun onDismiss() {
                dismiss()
            }
        })

        // Seven or more items use 4 columns and fewer use 3, at 50dp per column; for example, 5
        // items give a width of 150dp.
        val itemsPerGrid = if (items.size >= 7) 4 else 3
        val width = CommonUtils.helper.dpToPx(context, 50f) * itemsPerGrid
        // Height is 8dp plus one 45dp row for fewer than 3 items, or two rows otherwise, so 5
        // items give 98dp, the same as the content's layout height.
        val height = (CommonUtils.helper.dpToPx(context, 8f) +
                (if (items.size < 3) 1 else 2) * CommonUtils.helper.dpToPx(context, 45f))

        // The last argument makes the popup focusable.
        popupWindow = PopupWindow(
            contentView,
            width.toInt(),
            height.toInt(),
            true
        )

        // 获取锚点视图位置
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val screenHeight = CommonUtils.helper.getScreenHeight(context)
        val statusBarHeight = CommonUtils.helper.getStatusBarHeight(context)
        // The popup goes below the anchor only if the anchor's bottom edge is above the screen
        // height minus this 50dp and the status bar height; the popup's own height is not part of
        // that test.
        val bottomNavHeight = CommonUtils.helper.dpToPx(context, 50f)

        // 计算弹窗位置
        val posY = if (location[1] + anchorView.height < screenHeight - bottomNavHeight - statusBarHeight) {
            // 在下方显示
            location[1] + anchorView.height
        } else {
            // 在上方显示
            contentView.setIconVisible(false)
            // Above the anchor, the top edge is moved up by the full popup height, plus 18dp when
            // isOffset is set, and the icon was hidden just before.
            location[1] - height.toInt() - (if (isOffset) CommonUtils.helper.dpToPx(context, 18f).toInt() else 0)
        }

        // For position 1, x is measured back from the right edge, with a 55dp margin; any other
        // value measures from the left, with a 55dp margin. A wider anchor shifts the popup by
        // half the width difference: with a 1080px screen, 165px margin, 450px popup and 650px
        // anchor, x = 1080 − 165 − 450 − 100/2 = 415.
        val posX = if (position == 1) {
            if (anchorView.width > width) {
                // 屏幕宽度 - 弹窗宽度 - 距离右侧的距离 - 与父组件的差值的一半
                CommonUtils.helper.getScreenWidth(context) - CommonUtils.helper.dpToPx(context, 55f).toInt() - width.toInt() - ((anchorView.width - width.toInt()) / 2)
            } else {
                CommonUtils.helper.getScreenWidth(context) - CommonUtils.helper.dpToPx(context, 55f).toInt() - width.toInt()
            }
        } else {
            if (anchorView.width > width) {
                // 距离左侧的距离 + 与父组件的差值的一半
                CommonUtils.helper.dpToPx(context, 55f).toInt() + ((anchorView.width - width.toInt()) / 2)
            } else {
                CommonUtils.helper.dpToPx(context, 55f).toInt()
            }
        }


        // 设置箭头位置：元素宽度小于弹窗宽度时对准元素中点，否则位于弹窗中点
        if (anchorView.width < width) {
            // The margin is half the anchor width when the anchor is narrower than the popup;
            // otherwise it is half the popup width.
            contentView.setIconMargin(position, anchorView.width / 2)
        } else {
            contentView.setIconMargin(position, width.toInt() / 2)
        }

        // With NO_GRAVITY, posX and posY are taken as offsets from the window's top-left corner,
        // and the anchor view supplies the window to attach to.
        popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, posX, posY)
    }

    /**
     * This does nothing before the first show, because popupWindow is still null.
     */
    fun dismiss() {
        popupWindow?.dismiss()
    }
}

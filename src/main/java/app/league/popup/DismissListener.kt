/*
 * Single-method callback; PopMenuBuilder implements it to close its PopupWindow.
 */
package app.league.popup

// 弹窗消失回调接口
interface DismissListener {
    fun onDismiss()
}

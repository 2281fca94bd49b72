/*
 * Single-method callback taking a chosen PopItem, which PopMenuBuilder hands to PopContentView.
 */
package app.league.popup

// 列表项选择回调接口
interface ItemSelectListener {
    fun onItemSelected(item: PopItem)
}

/*
 * Listener for list rows that reports either a checked-state change with its position or a plain
 * selection.
 */
package app.util.callback

interface SelectionListener {
    fun onToggled(isChecked: Boolean, position: Int)
    //传递位置
    fun onSelected(position: Int)
}

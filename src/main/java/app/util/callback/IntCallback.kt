/*
 * Callback interface that passes a single selected position to its implementer.
 */
package app.util.callback

/**
 * 单变量函数
 */
interface IntCallback {
    fun onSelected(position: Int)
}

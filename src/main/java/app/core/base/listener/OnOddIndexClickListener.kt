package app.core.base.listener

/**
 * Called by OddsTitleView with the index of the odds type tapped.
 */
interface OnOddIndexClickListener {
    fun onOddIndexClick(index: Int)
}

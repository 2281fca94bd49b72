package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Wheel picker over a list of texts; [getValue] is the index of the chosen text.
 */
class NumberPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * Shows [values], selects [selectedIndex] (kept within the list) and sets whether the wheel
     * wraps around.
     */
    fun setDisplayedValues(values: Array<String>, selectedIndex: Int, wrap: Boolean) {
        // The old texts go first, so a shorter list never meets a larger max value.
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values
        value = selectedIndex.coerceIn(0, values.size - 1)
        wrapSelectorWheel = wrap
    }
}

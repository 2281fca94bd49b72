/*
 * Lets the user pick one string from a list in a bottom-aligned dialog. setItems records the list
 * and a starting index, and initViews loads both into the NumberPickerView. OK reports the
 * picker's current index and the matching string to the PickListener, then dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import com.jalroLia.serveros.widget.NumberPickerView

class NumberPickerDialog(context: Context) : BaseDialog(context, StyleIds.bottomDialog) {

    private var items: List<String>? = null
    private var selectedIndex = 0
    private var listener: PickListener? = null

    /**
     * The start index is the first item equal to selected. A null list or no match gives 0; for
     * example, items [a, b, c] with selected "d" starts at 0.
     */
    fun setItems(items: List<String>?, selected: String?): NumberPickerDialog {
        var index = items?.indexOfFirst { it == selected } ?: 0
        if (index < 0) {
            index = 0
        }

        selectedIndex = index
        this.items = items
        return this
    }

    fun setListener(listener: PickListener): NumberPickerDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogNumberPicker
    }

    override fun initViews() {
        findViewById<TextView>(ViewIds.btnCancel).setOnClickListener { dismissOnClick(this, it) }
        findViewById<TextView>(ViewIds.btnOk).setOnClickListener { onConfirmClick(this, it) }
        val lst = items

        // For a null or empty list, setDisplayedValues is skipped and the picker is given no
        // values here.
        if (lst != null && lst.isNotEmpty()) {
            findViewById<NumberPickerView>(ViewIds.pickerView).setDisplayedValues(lst.toTypedArray(), selectedIndex, true)
        }

        setBottomGravity()
    }

    private fun dismissOnClick(dialog: NumberPickerDialog, view: View) {
        dialog.dismiss()
    }

    private fun onConfirmClick(dialog: NumberPickerDialog, view: View) {
        // The index is the picker's value. getOrNull yields an empty string when that value falls
        // outside items.
        dialog.listener?.onPicked(
            dialog.findViewById<NumberPickerView>(ViewIds.pickerView).value,
            dialog.items?.getOrNull(dialog.findViewById<NumberPickerView>(ViewIds.pickerView).value) ?: ""
        )
        dialog.dismiss()
    }

    interface PickListener {
        fun onPicked(index: Int, value: String)
    }
}

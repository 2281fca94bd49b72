// Obfuscated name of Anko's Sdk27PropertiesKt (the library is not served by any registry here):
// a = View.backgroundResource setter, b = TextView.textColor setter.
package m.d.a

import android.view.View
import android.widget.TextView

object b_2 {
    @JvmStatic
    fun a(view: View, resource: Int) = view.setBackgroundResource(resource)

    @JvmStatic
    fun b(view: TextView, color: Int) = view.setTextColor(color)
}

/*
 * Shows a TextDialog with the notice string for codes 3101 or 3102; any other code returns false
 * and shows nothing.
 */
package app.dialog

import android.content.Context
import app.base.StringIds

fun Context.showNoticeDialog(type: Int): Boolean {
    val id = when (type) {
        3101 -> StringIds.notice3101
        3102 -> StringIds.notice3102

        else -> return false
    }

    val dialog = TextDialog(this)
    val body = getString(id)
    dialog.setContent(body)
        .show()

    return true
}

package app.dialog

import android.content.Context

/** Context.showNoticeDialog called as a plain function: `showNoticeDialog(activity, code)`. */
fun showNoticeDialog(context: Context?, type: Int): Boolean = context?.showNoticeDialog(type) ?: false

package app.login

import android.content.Context

/** Context.checkLogin called as a plain function: `checkLogin(activity, true)`. */
fun checkLogin(context: Context?, isToast: Boolean = false): Boolean = context?.checkLogin(isToast) ?: false

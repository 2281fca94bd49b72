package app.login

import android.content.Context

/** Context.checkLogin called as a plain function: `checkLogin(activity, true)`. */
fun checkLogin(context: Context?, openLogin: Boolean = false): Boolean = context?.checkLogin(openLogin) ?: false

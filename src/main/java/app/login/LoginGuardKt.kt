package app.login

import android.content.Context
import app.util.PrefsUtil as PreferenceUtil
import com.jalroLia.serveros.module.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

// Reports whether a login token is stored; when none is and openLogin is set, opens the login screen.
fun Context.checkLogin(openLogin: Boolean = false): Boolean {
    val token = PreferenceUtil.getString(this, "token", "")
    return if (token.isNullOrEmpty()) {
        if (openLogin) {
            AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
        }
        false
    } else {
        true
    }
}

// Obfuscated name of Anko's AnkoInternals (the library is not served by any registry here; the
// stand-in is org.jetbrains.anko.internals.AnkoInternals): c = internalStartActivity.
package m.d.a.c

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

object a {
    @JvmStatic
    fun c(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        AnkoInternals.internalStartActivity(ctx, activity, params)
}

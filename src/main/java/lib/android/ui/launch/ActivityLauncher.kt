/*
 * Builds an explicit Intent for a target activity class, copies each name-value pair into its
 * extras according to the value's runtime type, and starts the activity from the given context.
 * Both public entry points feed the same private builder: one for vararg calls and one for an
 * array that already exists.
 */
package lib.android.ui.launch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Starts an activity with the given extras, each a name to a value.
 */
object ActivityLauncher {

    @JvmStatic
    fun start(context: Context, activity: Class<*>, vararg params: Pair<String, Any?>) {
        startWith(context, activity, params)
    }

    @JvmStatic
    @JvmName("startWithArray")
    fun start(context: Context, activity: Class<*>, params: Array<out Pair<String, Any?>>) {
        startWith(context, activity, params)
    }

    private fun startWith(context: Context, activity: Class<*>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(context, activity)
        for ((key, value) in params) {
            // Branch order picks the most specific putExtra. String is tested before CharSequence
            // and Bundle before Parcelable, so "abc" is stored as a string extra. Any other type
            // throws IllegalArgumentException before the activity is started.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        context.startActivity(intent)
    }
}

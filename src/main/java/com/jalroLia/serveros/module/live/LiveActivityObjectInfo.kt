/*
 * Turns any value into its runtime class's simple name, a colon, and then the throwable's message
 * or the value's toString, while null yields the text "null".
 */
package com.jalroLia.serveros.module.live

object LiveActivityObjectInfo : (Any?) -> CharSequence {
    override fun invoke(p1: Any?): CharSequence = p1?.run {
        return@run run {
            if (this is Throwable) {
                "${this::class.java.simpleName}:$message"
            } else {
                "${this::class.java.simpleName}:$this"
            }
        }
    } ?: kotlin.run {
        return@run "null"
    }
}

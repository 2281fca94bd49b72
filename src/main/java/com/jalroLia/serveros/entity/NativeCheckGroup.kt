/*
 * Collects NativeCheckItem results under a string key; items starts as an empty list.
 */
package com.jalroLia.serveros.entity

import androidx.annotation.Keep

@Keep
class NativeCheckGroup {
    var key: String = ""
    var items: List<NativeCheckItem> = ArrayList()
}

/*
 * Serializable holder pairing a horizontal-or-vertical flag with an optional title, preserved by
 * the Keep annotation.
 */
package com.jalroLia.serveros.core.adapter

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class DirectionBean : Serializable {
    var isHorizontal = false      //H or V
    var hTitle: String? = null

    constructor(

    )

    constructor(isH: Boolean, title: String) {
        isHorizontal = isH
        hTitle = title
    }
}

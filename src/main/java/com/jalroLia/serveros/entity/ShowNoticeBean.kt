/*
 * Holds a date string and a times count, both non-null, defaulting to empty and zero.
 */
package com.jalroLia.serveros.entity

class ShowNoticeBean {
    var date : String = ""
    var times : Int = 0
}

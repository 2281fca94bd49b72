/*
 * One page of NewsBean items together with the current and last page numbers.
 */
package com.jalroLia.serveros.entity

class NewsData {
    var current_page:Int = 0
    var data:List<NewsBean>? = null
    var last_page:Int = 0
}

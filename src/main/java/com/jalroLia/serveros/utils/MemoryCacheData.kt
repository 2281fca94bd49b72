/*
 * Holds an in-memory news list in one lazily created shared instance; clearNews sets the list back
 * to null.
 */
package com.jalroLia.serveros.utils

import com.jalroLia.serveros.entity.NewsBean

class MemoryCacheData {
    var news: List<NewsBean>? = null
    fun clearNews() {
        news = null
    }

    companion object {
        private val instance by lazy { MemoryCacheData() }
        fun getINSTANCE() = instance
    }
}

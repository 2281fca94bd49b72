/*
 * Response type extending BaseResData whose payload is a nullable list of NewsBean items.
 */
package com.jalroLia.serveros.entity

class AboutNewsListData : BaseResData() {
    var data: List<NewsBean>? = null
}

/*
 * Response type extending BaseResData whose payload is a single nullable LikeBean.
 */
package com.jalroLia.serveros.entity

class LikeData : BaseResData() {
    var data:LikeBean? = null
}

/*
 * Like record whose comment, list and like-count fields are all nullable strings.
 */
package com.jalroLia.serveros.entity

class LikeBean {
    var comment_id:String?=null
    var id:String?=null
    var likes:String?=null
    var list_id:String?=null
    var pid:String?=null
}

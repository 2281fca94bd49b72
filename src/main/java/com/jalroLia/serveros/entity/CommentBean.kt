/*
 * Comment record extending BaseTitleData, with author, like data and nested replies that use this
 * same type.
 */
package com.jalroLia.serveros.entity

import com.alibaba.fastjson2.annotation.JSONField

class CommentBean : BaseTitleData() {
    var comments:Int = 0
    var content:String? = null
    var created_at:String? = null
    var id:String? = null
    var img:String? = null
    /**
     * The JSONField on the setter maps the JSON key is_like onto this property when fastjson2
     * parses.
     */
    @set:JSONField(name = "is_like")
    var is_like:String? = null
    var likes:LikeBean? = null
    var list_id:String? = null
    var member_id:String? = null
    var pid:String? = null
    var memberid:MemberUser? = null
    var childList:List<CommentBean>? = null
    var expand = false
    var loading = 0
}

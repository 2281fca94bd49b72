/*
 * News item extending BaseTitleData with text, image or video, author, likes and an embedded
 * comment list.
 */
package com.jalroLia.serveros.entity

import com.alibaba.fastjson2.annotation.JSONField

/**
 * 资讯
 */
class NewsBean : BaseTitleData() {

    var comment:List<CommentBean>? = null
    var comment_type:String? = null
    var comments:String? = null
    var consultancy_id:String? = null
    var content:String? = null
    /**
     * Typed as Int here but as String in CommentBean.
     */
    var created_at:Int = 0
    var hot:String? = null
    var id:String? = null
    var img:String? = null
    /**
     * The setter's JSONField maps the JSON key is_like onto this property.
     */
    @set:JSONField(name = "is_like")
    var is_like:String? = null
    var likes:LikeBean? = null
    var likesStatus:Int = 0
    var member_id:String? = null
    var memberid:MemberUser? = null
    var paly:String? = null
    var title:String? = null
    var video_url:String? = null
}

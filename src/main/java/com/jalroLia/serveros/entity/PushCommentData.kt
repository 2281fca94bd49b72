/*
 * Response type extending BaseResData whose payload is a single nullable CommentBean.
 */
package com.jalroLia.serveros.entity

class PushCommentData : BaseResData() {
    var data:CommentBean? = null
}

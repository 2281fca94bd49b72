/*
 * Response type extending BaseResData whose payload is a nullable list of CommentBean.
 */
package com.jalroLia.serveros.entity

class CommentListData:BaseResData() {
    var data:List<CommentBean>? = null
}

/*
 * Author profile with face, member id and username as nullable strings, embedded in comments and
 * news.
 */
package com.jalroLia.serveros.entity

class MemberUser {
    var face:String? = null
    var member_id:String? = null
    var username:String? = null
}

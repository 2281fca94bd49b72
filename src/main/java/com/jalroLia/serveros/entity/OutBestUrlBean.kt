/*
 * Holds one nullable string per URL kind, while ConfigUriBean holds a list for each.
 */
package com.jalroLia.serveros.entity

class OutBestUrlBean {
    var api_urls:String? = null
    var chatroom_ws_urls:String? = null
    var h5_urls:String? = null
    var match_ws_urls:String? = null
    var ws_urls:String? = null
}

/*
 * Parsed server config holding lists of API, H5 and websocket URLs plus extra headers, all
 * nullable.
 */
package com.jalroLia.serveros.entity

class ConfigUriBean {
    /**
     * Stays 30 when the parsed config gives no timeout.
     */
    var timeout:Long = 30

    var chatroom_ws_urls:List<String>? = null
    var api_check_uri:String? = null
    var api_urls:List<String>? = null
    var h5_urls:List<String>? = null
    var match_ws_urls:List<String>? = null
    var ws_urls:List<String>? = null
    var ex_headers : List<HeaderBean>? = null
}

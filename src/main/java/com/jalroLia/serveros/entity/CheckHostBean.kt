/*
 * Pairs the current and default config URLs with custom and default OutBestUrlBean sources; every
 * field starts null.
 */
package com.jalroLia.serveros.entity

class CheckHostBean {
    var current_config_url: String? = null
    var default_config_url: String? = null
    var custom_source: OutBestUrlBean? = null
    var default_source: OutBestUrlBean? = null
}

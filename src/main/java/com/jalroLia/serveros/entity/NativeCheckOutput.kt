/*
 * Carries the same four fields as CheckHostBean: default and custom source URL sets plus default
 * and current config URLs.
 */
package com.jalroLia.serveros.entity

import androidx.annotation.Keep

@Keep
class NativeCheckOutput {
    var default_source: OutBestUrlBean? = null
    var custom_source: OutBestUrlBean? = null
    var default_config_url: String? = null
    var current_config_url: String? = null
}

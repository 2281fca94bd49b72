package app.main.base.callback

import com.jalroLia.serveros.entity.ConfigUriBean

/** A line configuration as fetched: its address, the raw JSON text and the parsed bean. */
data class FetchedConfig(val url: String, val json: String, val bean: ConfigUriBean)

/*
 * A config entry with a required type; all other fields default to 0, false or null.
 */
package app.event

class ConfigItem(
    val type: String,
    val labelId: Int = 0,
    val isList: Boolean = false,
    val name: String? = null,
    val removeMember: String? = null,
    val addMember: String? = null,
    val favoriteId: String? = null
)

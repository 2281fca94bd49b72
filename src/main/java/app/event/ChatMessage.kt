/*
 * Bundles chat message fields; type and uid are read-only, and the other six are mutable.
 */
package app.event

class ChatMessage(
    val type: Int = 1,
    val uid: String,
    var remark: String? = null,
    var from: String? = "friend",
    var content: String? = null,
    var content_type: String? = null,
    var mid: String? = null,
    var isDeleteFreind: Boolean = false
)

/*
 * Pairs a user id that may be null with a boolean status, read through getters.
 */
package app.event

class UserStatus(
    private val uid: String?,
    private val status: Boolean
) {
    fun isStatus(): Boolean {
        return status
    }

    fun getUid(): String? {
        return uid
    }
}

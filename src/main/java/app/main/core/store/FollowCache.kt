package app.main.core.store

import java.util.Collections

/** Keys of the follow requests still on their way, so a second tap is not sent twice. */
object FollowCache {
    private val pending: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun pendingKeys(): MutableSet<String> = pending
}

package app.main.core.store

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/** Keys of the follow requests just sent, so a second quick tap is not sent twice; each key leaves the hold after [HOLD_MS]. */
object FollowCache {
    private const val HOLD_MS = 2000L
    private val addedAt = ConcurrentHashMap<String, Long>()
    private val pending: MutableSet<String> = object : AbstractMutableSet<String>() {
        override val size get() = addedAt.size
        override fun iterator() = addedAt.keys.iterator()
        override fun add(element: String): Boolean {
            val now = SystemClock.uptimeMillis()
            addedAt.values.removeAll { now - it >= HOLD_MS }
            return addedAt.put(element, now) == null
        }
        override fun remove(element: String) = addedAt.remove(element) != null
        override fun contains(element: String) = addedAt[element]?.let { SystemClock.uptimeMillis() - it < HOLD_MS } == true
    }

    @JvmStatic
    fun pendingKeys(): MutableSet<String> = pending
}

package app.util.time

import java.util.Calendar

/**
 * Comparisons of two times in epoch ms, for deciding where a chat list shows a time header.
 */
object TimeUtils {

    /** Messages this close together (5 minutes) share one time header. */
    private const val TIME_SLOT_MS = 5 * 60 * 1000L

    @JvmField
    val TimeFormatter = app.util.time.TimeFormatter

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun isSameTimeSlot(first: Long, second: Long): Boolean = Math.abs(first - second) < TIME_SLOT_MS
}

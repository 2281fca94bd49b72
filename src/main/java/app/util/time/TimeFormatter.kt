package app.util.time

import app.util.TimeFormatUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Time text of a chat message from its timestamp in seconds: "HH:mm" today, "昨天 HH:mm"
 * yesterday, "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm".
 */
object TimeFormatter {

    @JvmStatic
    fun format(timestamp: Int): String {
        val time = Calendar.getInstance().apply { timeInMillis = timestamp * 1000L }
        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val pattern = when {
            TimeUtils.isSameDay(time.timeInMillis, now.timeInMillis) -> "HH:mm"
            TimeUtils.isSameDay(time.timeInMillis, yesterday.timeInMillis) -> "昨天 HH:mm"
            time.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time.timeInMillis))
    }

    @JvmStatic
    fun formatTime(timestamp: Int): String = format(timestamp)

    @JvmStatic
    fun formatTimestamp(timestamp: Int): String = format(timestamp)
}

/** This time in epoch ms as "yyyy-MM-dd HH:mm:ss". */
fun Long.formatFullDateTime(): String = TimeFormatUtils.formatFullDateTime(this)

/*
 * Turns timestamps into display strings, using shared SimpleDateFormat instances plus a new
 * formatter per formatTimestamp call. Units differ by method. formatCompactDate,
 * formatFullDateTime and formatYearMonth take milliseconds. formatDotDate, formatTimestamp and the
 * Int-based methods take seconds and multiply by 1000.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    // 格式化 yyyy-MM-dd HH:mm:ss.SSS
    private val fullDateTimeFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    // 格式化 yyyyMMdd
    private val compactDateFormat =
        SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    // 格式化 yyyy.MM.dd
    private val dotDateFormat =
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

    // 格式化 yyyy-MM-dd-HH:mm
    private val dateHourMinuteFormat =
        SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault())

    // 格式化 yyyy年M月
    private val yearMonthFormat =
        SimpleDateFormat("yyyy年M月", Locale.getDefault())

    // 格式化 MM-dd HH:mm
    private val monthDayTimeFormat =
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    @JvmStatic
    fun formatCompactDate(timestamp: Long): String {
        return compactDateFormat.format(Date(timestamp))
    }

    @JvmStatic
    fun formatFullDateTime(timestamp: Long): String {
        return fullDateTimeFormat.format(Date(timestamp))
    }

    fun formatRelativeTime(backdatetime: Int): String {
        // Compares against the current time in seconds. A 150 s gap gives 2 minutes, and any gap
        // up to 60 s gives 1. A 7200 s gap gives 2 hours, and 12 to 24 hours all read as one day.
        // Older times use the month-day format.
        val time = System.currentTimeMillis() / 1000
        val diff = time - backdatetime
        return when {
            diff < 3600 -> "${diff.let { if (it <= 60) 1 else it / 60.0 }.toInt()}分钟前"
            diff < 43200 -> "${(diff / 3600.0).toInt()}小时前"
            diff < 86400 -> "1天前"
            else -> monthDayTimeFormat.format(Date(backdatetime * 1000L))
        }
    }

    fun formatDotDate(timestamp: Long): String {
        return dotDateFormat.format(Date(timestamp * 1000))
    }

    fun formatYearMonth(timestamp: Long): String {
        return yearMonthFormat.format(Date(timestamp))
    }

    fun formatMonthDayTime(backdatetime: Int): String {
        return monthDayTimeFormat.format(Date(backdatetime * 1000L))
    }

    fun formatDateHourMinute(backdatetime: Int): String {
        return dateHourMinuteFormat.format(Date(backdatetime * 1000L))
    }

    /**
     * 格式化时间戳
     */
    fun formatTimestamp(timestamp: Long, formatType: String? = ""): String {
        // A null or empty formatType selects "yyyy-MM-dd HH:mm:ss"; the pattern is otherwise used
        // as given.
        val patternStr: String = if (null != formatType && formatType.isNotEmpty()) {
            formatType
        } else {
            "yyyy-MM-dd HH:mm:ss"
        }
        val format = SimpleDateFormat(patternStr)
        return format.format(Date(timestamp * 1000))
    }

    /**
     * 将秒数转换为 分'秒 字符串
     */
    fun formatDuration(durationMillis: Long): String {
        // Treats the value as seconds split by 60, padding each part to two digits: 125 gives
        // "02'05", and 3600 gives "60'00" since there is no hour part.
        val minutes = durationMillis / 60
        val seconds = durationMillis % 60
        val builder = StringBuilder()
        try {
            if (minutes < 10) {
                builder.append("0").append(minutes).append("'")
            } else {
                builder.append(minutes).append("'")
            }
            if (seconds < 10) {
                builder.append("0").append(seconds)
            } else {
                builder.append(seconds)
            }
        } catch (_: Exception) { }
        return builder.toString()
    }
}

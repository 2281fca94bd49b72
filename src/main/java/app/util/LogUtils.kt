package app.util

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * The app's log. Debug lines go to logcat with their tag; recorded lines (a message and the
 * epoch-ms time it happened) also stay in memory, the latest MAX_RECORDS of them, for a report.
 */
object LogUtils {

    private const val MAX_RECORDS = 500

    @JvmStatic
    val instance: LogUtils get() = this

    private val records = LinkedList<String>()

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: "LogUtils", msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: "LogUtils", msg ?: "null")
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) = e(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun print(tag: String?, msg: String?) = d(tag, msg)

    /** Records msg with the time it happened (epoch ms). */
    @JvmStatic
    fun saveLog(msg: String?, time: Long) {
        val line = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(time)) + " " + msg
        Log.i("LogUtils", line)
        synchronized(records) {
            records.add(line)
            if (records.size > MAX_RECORDS) records.removeFirst()
        }
    }

    @JvmStatic
    fun log(msg: String?, time: Long) = saveLog(msg, time)

    @JvmStatic
    fun print(msg: String?, time: Long) = saveLog(msg, time)

    @JvmStatic
    fun record(msg: String?, time: Long) = saveLog(msg, time)

    @JvmStatic
    fun d(msg: String?, time: Long) = saveLog(msg, time)

    /** The recorded lines, oldest first. */
    @JvmStatic
    fun getRecords(): List<String> = synchronized(records) { ArrayList(records) }
}

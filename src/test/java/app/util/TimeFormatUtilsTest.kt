/*
 * Pins the unit boundaries of TimeFormatUtils' online-status and duration texts; all inputs are in
 * seconds.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatUtilsTest {

    @Test
    fun onlineStatusStepsThroughMinutesHoursDaysAndWeeks() {
        assertEquals("刚刚在线", TimeFormatUtils.formatOnlineStatus(59))
        assertEquals("59分钟前在线", TimeFormatUtils.formatOnlineStatus(3599))
        assertEquals("1小时前在线", TimeFormatUtils.formatOnlineStatus(3600))
        assertEquals("1天前在线", TimeFormatUtils.formatOnlineStatus(90000))
        // 29 days is 4 weeks and 1 day, still shown in whole weeks. At 31 days only the " 在线"
        // ending is checked.
        assertEquals("4周前在线", TimeFormatUtils.formatOnlineStatus(29L * 24 * 3600))
        assertEquals(true, TimeFormatUtils.formatOnlineStatus(31L * 24 * 3600).endsWith(" 在线"))
    }

    @Test
    fun durationLeavesOutTheHourUnderAnHour() {
        assertEquals("02:05", TimeFormatUtils.formatDuration(125))
        assertEquals("01:02:05", TimeFormatUtils.formatDuration(3725))
        // 360000 s is exactly 100 hours, so the hour field grows past two digits.
        assertEquals("100:00:00", TimeFormatUtils.formatDuration(360000))
    }
}

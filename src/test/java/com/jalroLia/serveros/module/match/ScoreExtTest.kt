/*
 * Tests buildScoreDate and the shared date list read through getDateList. buildScoreDate turns a
 * millisecond timestamp into a label "M-d" plus a newline and a weekday name, and into a key
 * "yyyy-M-d". An optional flag replaces the weekday with 今天. refreshDateList rebuilds the list,
 * and the tests call it twice to show that it replaces entries rather than appending them.
 */
package com.jalroLia.serveros.module.match

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar

/** The date strip above the match lists (MatchFragment reads getDateList()[3] as today). */
class ScoreExtTest {

    /**
     * clear() zeroes every field, milliseconds included, and Calendar months are zero-based, hence
     * month - 1. The default time zone is used, and noon keeps the instant well inside its day.
     */
    private fun noonOf(year: Int, month: Int, day: Int): Long =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, 12, 0) }.timeInMillis

    /**
     * Unpadded pattern, so "2024-3-5" and "2024-12-31" both parse.
     */
    private val dayFormat = DateTimeFormatter.ofPattern("yyyy-M-d")

    @Test
    fun dayEntryShowsUnpaddedMonthDayAndWeekdayAndKeysByUnpaddedDate() {
        val tuesday = buildScoreDate(noonOf(2024, 3, 5))
        assertEquals("3-5\n周二", tuesday.date)
        assertEquals("2024-3-5", tuesday.day)
        // The week wraps: Saturday and Sunday get their own names.
        assertEquals("3-9\n周六", buildScoreDate(noonOf(2024, 3, 9)).date)
        assertEquals("3-10\n周日", buildScoreDate(noonOf(2024, 3, 10)).date)
        assertEquals("2024-12-31", buildScoreDate(noonOf(2024, 12, 31)).day)
    }

    @Test
    fun todayEntrySaysTodayInsteadOfTheWeekdayButKeepsTheDate() {
        val today = buildScoreDate(noonOf(2024, 3, 5), true)
        assertEquals("3-5\n今天", today.date)
        assertEquals("2024-3-5", today.day)
    }

    @Test
    fun refreshBuildsSevenConsecutiveDaysWithTodayInTheMiddle() {
        refreshDateList()
        refreshDateList()
        val dates = getDateList()
        // A second refresh replaces the days instead of adding to them.
        assertEquals(7, dates.size)
        assertEquals(LocalDate.now().format(dayFormat), dates[3].day)
        assertTrue(dates[3].date.endsWith("\n今天"))
        dates.forEachIndexed { i, d ->
            if (i != 3) assertFalse(d.date.contains("今天"))
        }
        // Parsing the first key and checking each index i against first + i days proves the seven
        // entries are consecutive. With dates[3] as today, they run from today - 3 to today + 3.
        val first = LocalDate.parse(dates[0].day, dayFormat)
        dates.forEachIndexed { i, d ->
            assertEquals(first.plusDays(i.toLong()), LocalDate.parse(d.day, dayFormat))
        }
    }
}

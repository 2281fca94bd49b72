/*
 * Holds the match settings for the whole process as private top-level variables exposed through
 * getters and setters. The values live only in memory and reset to the defaults below when the
 * process restarts. BallSettingAct reads them to fill its toggles and writes them on save.
 * refreshDateList rebuilds a shared seven-entry date list running from three days before now to
 * three days after.
 */
@file:JvmName("Score_extKt")

package com.jalroLia.serveros.module.match

import com.jalroLia.serveros.entity.score.ScoreDate
import java.util.Calendar
import java.util.Date

private var alertAttention = false

private var basketHomeAway: Boolean = true
private var cardEnabled: Boolean = true

private var cornerEnabled: Boolean = true

private var language: Int = 0

private var rankEnabled: Boolean = false

/**
 * The defaults are Hot for the main filter and NBA for the sub filter.
 */
private var mainFilter: FilterType = FilterType.Hot

private var subFilter: FilterType = FilterType.NBA

private var searchKeyword: String? = ""

private var cachedText: String? = ""

private var flag = false

/**
 * The getter is renamed so it cannot clash on the JVM with the public getDateList below.
 */
@get:JvmName("dateListValue")
private val dateList: MutableList<ScoreDate> by lazy { mutableListOf() }

@get:JvmName("diyFootListValue")
private val diyFootList: MutableList<Long> by lazy { mutableListOf() }

@get:JvmName("diyBasketListValue")
private val diyBasketList: MutableList<Long> by lazy { mutableListOf() }

private var detailFlag: Boolean = false

/**
 * Returns the shared mutable list itself, so changes made by callers alter the global state.
 */
fun getDiyFootList(): MutableList<Long> = diyFootList

fun getMainFilter(): FilterType = mainFilter

fun getSearchKeyword(): String? = searchKeyword

fun isDetailFlag(): Boolean = detailFlag

fun isAlertAttention(): Boolean = alertAttention

fun isCardEnabled(): Boolean = cardEnabled

fun setDetailFlag(value: Boolean) { detailFlag = value }

fun setFlag(value: Boolean) { flag = value }

/**
 * 设置筛选
 */
fun setSubFilter(filter: FilterType) {
    subFilter = filter
}

fun getSubFilter(): FilterType = subFilter

fun isRankEnabled(): Boolean = rankEnabled

fun setCachedText(text: String?) {
    cachedText = text
}

fun getCachedText(): String? = cachedText

fun getLanguage(): Int = language

/**
 * This is a read-only view of the same list, which refreshDateList clears and refills in place.
 */
fun getDateList(): List<ScoreDate> = dateList

fun getDiyBasketList(): MutableList<Long> = diyBasketList

fun setLanguage(value: Int) { language = value }

fun setMainFilter(filter: FilterType) {
    mainFilter = filter
}

fun setSearchKeyword(keyword: String?) {
    searchKeyword = keyword
}

fun setCardEnabled(value: Boolean) {
    cardEnabled = value
}

fun setCornerEnabled(value: Boolean) {
    cornerEnabled = value
}

fun setRankEnabled(value: Boolean) {
    rankEnabled = value
}

fun setAlertAttention(value: Boolean) {
    alertAttention = value
}

fun isCornerEnabled(): Boolean = cornerEnabled

fun isBasketHomeAway(): Boolean = basketHomeAway

fun setBasketHomeAway(value: Boolean) { basketHomeAway = value }

/**
 * Always produces exactly seven entries, in order: now minus 3, 2 and 1 days, today, then plus 1,
 * 2 and 3 days.
 */
fun refreshDateList() {
    dateList.clear()
    // 72 h * 60 min * 60 s * 1000 ms gives 259,200,000 ms.
    val threeDays = 72 * 60 * 60 * 1000L
    val twoDays = 48 * 60 * 60 * 1000L
    val oneDay = 24 * 60 * 60 * 1000L

    dateList.add(buildScoreDate(System.currentTimeMillis() - threeDays))
    dateList.add(buildScoreDate(System.currentTimeMillis() - twoDays))
    dateList.add(buildScoreDate(System.currentTimeMillis() - oneDay))
    // Only this entry is flagged, so its label reads 今天 instead of a weekday.
    dateList.add(buildScoreDate(System.currentTimeMillis(), true))
    dateList.add(buildScoreDate(System.currentTimeMillis() + oneDay))
    dateList.add(buildScoreDate(System.currentTimeMillis() + twoDays))
    dateList.add(buildScoreDate(System.currentTimeMillis() + threeDays))
}

/**
 * 生成一条日期数据
 */
fun buildScoreDate(time: Long, isToday: Boolean = false): ScoreDate {
    val instance = Calendar.getInstance()
    instance.time = Date(time)
    // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
    val month = instance.get(Calendar.MONTH) + 1
    val day = instance.get(Calendar.DAY_OF_MONTH)
    val year = instance.get(Calendar.YEAR)
    val week: String = if (isToday) "今天" else when (instance.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> "周日"
        Calendar.MONDAY -> "周一"
        Calendar.TUESDAY -> "周二"
        Calendar.WEDNESDAY -> "周三"
        Calendar.THURSDAY -> "周四"
        Calendar.FRIDAY -> "周五"
        else -> "周六"
    }
    // A Tuesday on month 3, day 5 gives the label "3-5\n周二" and the key "<year>-3-5", with no zero
    // padding.
    return ScoreDate("$month-$day\n$week", "$year-$month-$day")
}

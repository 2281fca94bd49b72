/*
 * Pairs a date string with a day string; both are non-null.
 */
package com.jalroLia.serveros.entity.score

data class ScoreDate(
    val date: String,
    val day: String
)

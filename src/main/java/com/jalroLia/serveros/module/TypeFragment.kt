/*
 * Eight constants naming fragment kinds; their declared order fixes each ordinal.
 */
package com.jalroLia.serveros.module

enum class TypeFragment {
    Home, Recent, Chat, Live, User, Match, Viewer, LeagueData
}

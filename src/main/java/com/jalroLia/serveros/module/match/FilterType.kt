/*
 * Lists the choices stored as main filter and sub filter in Score_extKt.
 */
package com.jalroLia.serveros.module.match

enum class FilterType {
        All, Hot, NBA, Diy,None
    }

/*
 * Holds a league season and its groups, with JSON "is_current" mapped to current;
 * getCurrentGroupPosition returns the index of the flagged group.
 */
package com.jalroLia.serveros.entity.league

import com.alibaba.fastjson2.annotation.JSONField

class LeagueSeasonData {
    var cate = 0
    @field:JSONField(name = "is_current")
    var current = 0
    var season: String = ""
    var group: MutableList<GroupData>? = null

    /**
     * Returns the index of the first group whose current is 1; it returns 0 when group is null,
     * empty or has no flagged entry.
     */
    fun getCurrentGroupPosition(): Int {
        var position = 0
        if (group != null) {
            for (i in group!!.indices) {
                val currentGroupData = group!![i]
                if (currentGroupData.current == 1) {
                    position = i
                    break
                }
            }
        }
        return position
    }
}

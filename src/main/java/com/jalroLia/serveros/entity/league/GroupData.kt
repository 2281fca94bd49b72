/*
 * Holds one group of a league season; JSON "is_current" fills current.
 */
package com.jalroLia.serveros.entity.league

import com.alibaba.fastjson2.annotation.JSONField

class GroupData {
    @field:JSONField(name = "is_current")
    var current = 0
    var round_id: String = ""
    var name_chs: String = ""
    var current_round: String = ""
}

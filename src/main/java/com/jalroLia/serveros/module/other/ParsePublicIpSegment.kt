package com.jalroLia.serveros.module.other

private val ParsePublicIpSegment: (MatchResult) -> String = {
    it.value.substringAfterLast('.')
}

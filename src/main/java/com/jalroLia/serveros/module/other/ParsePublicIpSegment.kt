package com.jalroLia.serveros.module.other

internal val ParsePublicIpSegment: (MatchResult) -> String = {
    it.value.substringAfterLast('.')
}

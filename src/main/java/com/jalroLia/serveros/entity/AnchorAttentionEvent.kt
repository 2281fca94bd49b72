package com.jalroLia.serveros.entity

/**
 * 主播关注状态事件（关注/取消关注）
 */
class AnchorAttentionEvent(
    val uid: String?,
    val state: Boolean
)

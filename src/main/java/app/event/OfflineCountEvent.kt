package app.event

/**
 * 离线数量
 */
class OfflineCountEvent(val type: String, val id: String, val offlineCount: Int = 0)

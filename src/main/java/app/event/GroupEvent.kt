package app.event

/**
 * 通知群组数据更新事件
 */
class GroupEvent(val event: Int = 0, val list: String? = null, val type: String = "group")

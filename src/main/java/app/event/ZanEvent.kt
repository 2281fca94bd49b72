package app.event

/**
 * 主页喜欢（收藏）的事件
 * 更改Id， 对应Id的喜欢（收藏）状态
 */
class ZanEvent(val id: String?, val isZan: Boolean)

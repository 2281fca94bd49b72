package app.event

/**
 * 状态载体事件
 */
class StatusHolder(var status: Int)

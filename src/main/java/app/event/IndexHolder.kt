package app.event

/**
 * 角标载体事件
 */
class IndexHolder(val index: Int)

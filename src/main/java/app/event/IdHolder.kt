package app.event

/**
 * id载体事件
 */
class IdHolder(val id: String?)

package app.event

/**
 * 共用事件载体
 */
class IdBox(val id: String?)

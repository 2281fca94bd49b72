package app.event

/**
 * 该事件用于清空、添加消息数据
 */
class EmptyCacheEvent

package app.event

/**
 * roomId载体事件
 */
class RoomIdHolder(val roomId: String)

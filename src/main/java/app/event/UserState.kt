package app.event

/**
 * 用戶狀態 0離線，1在線
 */
class UserState(val uid: String, val state: Int)

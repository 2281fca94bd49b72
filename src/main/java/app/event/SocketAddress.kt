package app.event

/**
 * socket 事件
 */
class SocketAddress(val socket: String)

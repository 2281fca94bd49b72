package app.event

import com.jalroLia.serveros.entity.socket.SocketEventBean

/**
 * Socket载体事件
 */
class SocketEventHolder(val bean: SocketEventBean)

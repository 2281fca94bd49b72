/*
 * Same shape as SocketEventCarrier: one read-only SocketEventBean named bean.
 */
package app.event

import com.jalroLia.serveros.entity.socket.SocketEventBean

class SocketEventWrapper(val bean: SocketEventBean)

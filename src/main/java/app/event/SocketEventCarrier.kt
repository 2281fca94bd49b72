/*
 * Wraps one SocketEventBean in a read-only bean property.
 */
package app.event

import com.jalroLia.serveros.entity.socket.SocketEventBean

class SocketEventCarrier(val bean: SocketEventBean)

/*
 * Carries a type string, a nullable SocketEventBean, an intercept flag defaulting to false, and an
 * optional deleteMids list.
 */
package app.event

import com.jalroLia.serveros.entity.socket.SocketEventBean

class SocketMessageEvent(val type: String, val content: SocketEventBean?,
                         val isIntercept: Boolean = false, val deleteMids: List<String>? = null)

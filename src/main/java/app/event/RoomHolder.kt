/*
 * Wraps one RoomBean, exposed through a property named msg.
 */
package app.event

import com.jalroLia.serveros.entity.RoomBean

class RoomHolder(val msg: RoomBean)

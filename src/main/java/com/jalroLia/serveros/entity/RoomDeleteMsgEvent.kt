/*
 * Event object holding one non-null SockeetRoomDelMsg in a read-only property.
 */
package com.jalroLia.serveros.entity

class RoomDeleteMsgEvent(val bean: SockeetRoomDelMsg)

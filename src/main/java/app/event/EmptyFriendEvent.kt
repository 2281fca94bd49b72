/*
 * Has no fields or members, so only its class type is meaningful.
 */
package app.event

class EmptyFriendEvent

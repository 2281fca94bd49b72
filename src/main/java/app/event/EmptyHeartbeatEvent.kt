/*
 * Declares a class with no state, so its type is its content.
 */
package app.event

class EmptyHeartbeatEvent

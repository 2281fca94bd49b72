/*
 * Field-less class whose only content is its type.
 */
package app.event

class EmptyKickEvent

/*
 * Declares an empty class whose type alone is all it carries.
 */
package app.event

class EmptyExitEvent

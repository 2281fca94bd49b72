/*
 * Wraps a single nullable string id in a read-only property.
 */
package app.event

class IdEvent(val id: String?)

/*
 * Empty class; its type is the sole information an instance holds.
 */
package app.event

class EmptyGroupEvent

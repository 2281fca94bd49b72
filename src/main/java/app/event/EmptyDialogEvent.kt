/*
 * Field-less class; nothing but its type tells it apart from other classes.
 */
package app.event

class EmptyDialogEvent

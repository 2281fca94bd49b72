/*
 * Declares a class with no fields, so its type is its only content.
 */
package app.event

class EmptyBackupEvent

/*
 * Pairs an integer type code with a user id string.
 */
package app.event

class UserTypeInfo(val type: Int, val uid: String)

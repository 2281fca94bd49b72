/*
 * Pairs a nullable string array with an integer type code, both read-only.
 */
package app.event

class ArrayTypeInfo(val array: Array<String>?, val type: Int)

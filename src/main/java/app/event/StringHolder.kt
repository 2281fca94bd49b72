package app.event

/**
 * Despite the name array, this holds a single non-null String.
 */
class StringHolder(val array: String)

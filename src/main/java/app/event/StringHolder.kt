package app.event

/**
 * Holds a single non-null JSON string.
 */
class StringHolder(val json: String)

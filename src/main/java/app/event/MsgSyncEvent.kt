package app.event

/**
 * Posted after the user chose how much chat history to sync: id is the number of days, type the
 * text of the chosen option.
 */
class MsgSyncEvent(val id: String?, val type: String?)

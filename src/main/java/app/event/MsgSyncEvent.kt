package app.event

/**
 * Posted after the user chose how much chat history to sync: day is the number of days,
 * optionText the text of the chosen option.
 */
class MsgSyncEvent(val day: String?, val optionText: String?)

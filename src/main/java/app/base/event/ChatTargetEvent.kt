package app.base.event

/**
 * Posted after a group was joined or created, just before its chat opens; chatId is
 * "group-" followed by the gid.
 */
class ChatTargetEvent(val chatId: String)

/*
 * Wraps one RecentChatListTable instance in a read-only bean property.
 */
package app.event

import com.jalroLia.serveros.db.RecentChatListTable

class RecentChatHolder(val bean: RecentChatListTable)

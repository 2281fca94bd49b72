/*
 * Five required read-only fields tie a member to a tournament and a room.
 */
package app.event

class TournamentMemberInfo(
    val tournamentId: String,
    val memberId: String,
    val type: String,
    val state: Int,
    val roomId: String
)

package app.live.odds

/**
 * Past matches of an esports tournament (TournamentFragment's history tab).
 */
class HistoryFragment : BattlesFragment() {
    override val listName = "history"
}

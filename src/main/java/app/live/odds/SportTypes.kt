package app.live.odds

/**
 * Tournament types whose live room has odds and analyst tabs: football "1", basketball "2" and the
 * esports types that OddsFragment serves by their own endpoints ("9" kog, "10" dota2, "11" csgo).
 */
object SportTypes {
    fun codes(): List<String> = listOf("1", "2", "9", "10", "11")
}

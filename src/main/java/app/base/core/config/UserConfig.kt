package app.base.core.config

/** The signed-in user's role as last loaded from the profile (5 marks an assistant). */
object UserConfig {
    private var currentRole: Int = 0

    @JvmStatic
    fun setRole(role: Int) {
        currentRole = role
    }

    @JvmStatic
    fun getRole(): Int = currentRole
}

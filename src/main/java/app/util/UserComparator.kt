package app.util

import com.jalroLia.serveros.entity.user.BaseUserBean

/**
 * Orders users by their index letter, the way the contact lists show them: "@" first, "#" (no
 * letter) last, letters A-Z between. A user without a letter counts as "#".
 */
class UserComparator : Comparator<BaseUserBean> {
    override fun compare(lhs: BaseUserBean?, rhs: BaseUserBean?): Int {
        val a = lhs?.letter ?: "#"
        val b = rhs?.letter ?: "#"
        return when {
            a == b -> 0
            a == "@" || b == "#" -> -1
            a == "#" || b == "@" -> 1
            else -> a.compareTo(b)
        }
    }
}

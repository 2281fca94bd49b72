/*
 * Keeps an in-memory set of blacklisted uids for the signed-in user and mirrors it to the local DB
 * through DbDao. currentUserId records whose list the set holds. The add, remove and change calls
 * reload from the DB first when currentUserId differs from App.uid, and isBlacklisted answers
 * false until the two match. Each change updates memory first, then writes the DB inside
 * runCatching, then posts a UserTypeInfo on EventBus: code 2 after an add, code 1 after a remove.
 */
package app.blacklist

import app.base.frag.AppConfig
import app.event.UserTypeInfo
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BlackListBean
import com.jalroLia.serveros.entity.BlacklistChangeBean
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

object BlacklistManager {

    /**
     * A thread-safe set shared by all callers that holds only non-blank uids.
     */
    val blacklistedUids = ConcurrentHashMap.newKeySet<String>()

    /**
     * Names the user whose list the set holds. It is null after reset and before the first load or
     * save.
     */
    @Volatile
    private var currentUserId: String? = null

    fun getCurrentUserId(): String? =
        App.uid?.takeIf { it.isNotBlank() }

    fun isCurrentUser(userId: String): Boolean {
        if (userId.isBlank()) return false
        return userId == getCurrentUserId()
    }

    fun reset() {
        blacklistedUids.clear()
        currentUserId = null
    }

    /**
     * Does nothing unless userId is the signed-in user. A DB failure leaves the set empty. Rows
     * with a null or blank uid are skipped, so rows a, null, blank and b give the set {a, b}.
     */
    fun loadBlacklist(userId: String) {
        if (!isCurrentUser(userId)) return

        currentUserId = userId
        val list = runCatching {
            DbDao.getInstance(AppConfig.getAppContext()).getBlackList()
        }.getOrNull() ?: emptyList()

        blacklistedUids.clear()
        list.forEach { bl ->
            val uid = bl.uid?.takeIf { it.isNotBlank() }
            if (uid != null) {
                blacklistedUids.add(uid)
            }
        }
    }

    fun saveBlacklist(userId: String, blacklist: List<BlackListBean>) {
        if (!isCurrentUser(userId)) return

        // Takes a snapshot so the set and the DB receive the same entries.
        val safeList = blacklist.toList()
        currentUserId = userId
        blacklistedUids.clear()
        safeList.forEach { bl ->
            val uid = bl.uid?.takeIf { it.isNotBlank() }
            if (uid != null) {
                blacklistedUids.add(uid)
            }
        }

        runCatching {
            DbDao.getInstance(AppConfig.getAppContext()).replaceBlackList(safeList)
        }
    }

    fun addToBlacklist(blacklistUser: BlackListBean) {
        val userId = getCurrentUserId() ?: return

        val uid = blacklistUser.uid?.takeIf { it.isNotBlank() } ?: return
        // Reloads the stored list when the set belongs to another user, so the new uid joins the
        // right user's list.
        if (currentUserId != userId) loadBlacklist(userId)
        currentUserId = userId
        blacklistedUids.add(uid)

        runCatching {
            DbDao.getInstance(AppConfig.getAppContext()).addBlackList(blacklistUser)
        }

        EventBus.getDefault().post(UserTypeInfo(2, uid))
    }

    fun removeFromBlacklist(uid: String) {
        val userId = getCurrentUserId() ?: return
        val safeUid = uid.takeIf { it.isNotBlank() } ?: return

        if (currentUserId != userId) loadBlacklist(userId)
        currentUserId = userId
        blacklistedUids.remove(safeUid)

        runCatching {
            DbDao.getInstance(AppConfig.getAppContext()).deleteBlackList(safeUid)
        }

        EventBus.getDefault().post(UserTypeInfo(1, safeUid))
    }

    fun isBlacklisted(uid: String): Boolean {
        val userId = getCurrentUserId() ?: return false
        return currentUserId == userId && blacklistedUids.contains(uid)
    }

    fun onBlacklistChanged(bean: BlacklistChangeBean?) {
        val userId = getCurrentUserId() ?: return
        if (bean == null) return

        // Rejects blank ids and the text 0. Any action, even an unknown one, still triggers the
        // reload below.
        val uid = bean.uid.toString().takeIf { it.isNotBlank() && it != "0" } ?: return
        if (currentUserId != userId) loadBlacklist(userId)
        currentUserId = userId
        when (bean.action) {
            "add" -> {
                blacklistedUids.add(uid)
                runCatching {
                    val dao = DbDao.getInstance(AppConfig.getAppContext())
                    // Inserts a bare row only when none exists, so any details already stored for
                    // that uid are kept.
                    if (dao.getBlackListBean(uid) == null) {
                        dao.addBlackList(BlackListBean(null, uid, null, null, null, false))
                    }
                }
                EventBus.getDefault().post(UserTypeInfo(2, uid))
            }
            "remove" -> removeFromBlacklist(uid)
        }
    }
}

/*
 * Callback for app updates, given either as separate version, link, changelog, checksum and force
 * fields or as one UpdateData object.
 */
package app.chat.ui

import com.jalroLia.serveros.entity.UpdateData

/**
 * 更新监听
 */
interface ChatUpdateListener {
    fun onUpdateAvailable(version: String, url: String, changelog: String, md5: String, force: Int)
    fun onUpdateDataReceived(data: UpdateData)
}

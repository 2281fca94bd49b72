package com.jalroLia.serveros.entity

import android.net.Uri
import java.io.Serializable

/**
 * One gallery item found by MediaScanner. The content uri is kept as text so the item stays
 * Serializable; type is the MIME type.
 */
class PhotoData(
    val name: String?,
    uri: Uri?,
    val path: String,
    val dateModified: Long,
    var width: Int,
    var height: Int,
    val size: Long,
    val duration: Long = 0L,
    val mimeType: String? = null
) : Serializable {
    private val uriText: String? = uri?.toString()
    val uri: Uri? get() = uriText?.let { Uri.parse(it) }
    val type: String get() = mimeType ?: ""
    /** Sort key of the album: the modification time. */
    val time: Long get() = dateModified
    var orientation: Int = 0
    var compressPath: String? = null
    var isSelected: Boolean = false
}

/*
 * Builds the screen in onCreate from the "path" extra, and its confirm button calls openWith,
 * which builds a view intent for the same path. Whether the path names an existing file on this
 * device decides two things: whether the size and text preview appear, and which kind of uri is
 * handed on.
 */
package com.jalroLia.serveros.module.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.util.CommonUtils
import com.jalroLia.serveros.core.SuperActivity
import org.lorletix.cytrituu.R
import java.io.File

/**
 * Shows a chat file given by the extra "path": a downloaded local file or a remote url. Text files are
 * previewed in place; every file can be handed to another app to open.
 */
class FileBrowserActivity : SuperActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_browser)
        // A missing extra becomes "", and File("").isFile is false, so the screen then treats the
        // path as remote and shows no size.
        val path = intent.getStringExtra("path") ?: ""
        val file = File(path)
        // isFile is also false for a directory or a file that is not on the device, so those take
        // the remote branch too.
        val local = file.isFile
        val type = CommonUtils.getFileTypeByExtension(path)
        findViewById<TextView>(R.id.tv_title).text = CommonUtils.getFileNameFromPath(path)
        findViewById<TextView>(R.id.tv_file_name).text = CommonUtils.getFileNameFromPath(path)
        findViewById<TextView>(R.id.tv_file_size).text = if (local) CommonUtils.formatFileSize(file.length()) else ""
        findViewById<ImageView>(R.id.iv_file_type).setImageResource(
            when (type) {
                "word" -> R.drawable.ic_file_word
                "excel" -> R.drawable.ic_file_excel
                "ppt" -> R.drawable.ic_file_ppt
                "pdf" -> R.drawable.ic_file_pdf
                "zip" -> R.drawable.ic_file_zip
                "txt" -> R.drawable.ic_file_txt
                else -> R.drawable.ic_file_other
            }
        )
        if (local && type == "txt") {
            // readText loads the whole file at once as UTF-8, so a large text file is held
            // entirely in memory.
            findViewById<TextView>(R.id.tvContent).text = file.readText()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { openWith(path, local) }
    }

    /** Hands the file to another app; local files go through the app's FileProvider. */
    private fun openWith(path: String, local: Boolean) {
        // The authority "$packageName.fileprovider" must match the FileProvider declared in the
        // manifest, or getUriForFile throws.
        val uri = if (local) FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path)) else Uri.parse(path)
        val ext = MimeTypeMap.getFileExtensionFromUrl(path).lowercase()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.file_open_with)))
        } catch (e: ActivityNotFoundException) {
            // When no activity can take the intent, a short toast is shown instead of letting the
            // exception end the screen.
            Toast.makeText(this, R.string.file_no_app, Toast.LENGTH_SHORT).show()
        }
    }
}

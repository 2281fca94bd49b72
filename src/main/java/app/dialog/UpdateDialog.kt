package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class UpdateDialog(context: Context) : BaseDialog(context, StyleIds.commonDialog) {

    /**
     * These fields hold the addresses as given, scheme included. The https branch of each open
     * handler strips that prefix from the field in place.
     */
    private var latestUrl: String? = null
    private var permanentUrl: String? = null
    private var version: String? = null
    private var versionCode: String? = null

    fun setData(latestUrl: String, permanentUrl: String, version: String?, versionCode: String?): UpdateDialog {
        this.latestUrl = latestUrl
        this.permanentUrl = permanentUrl
        this.version = version
        this.versionCode = versionCode
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogUpdate
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<TextView>(ViewIds.tvVersionName).text = version.orEmpty()
        findViewById<TextView>(ViewIds.tvVersionCode).text = versionCode.orEmpty()
        findViewById<TextView>(ViewIds.tvLatestUrl).text = latestUrl?.replace("https://", "")?.replace("http://", "").toString()
        findViewById<TextView>(ViewIds.tvPermanentUrl).text = permanentUrl?.replace("https://", "")?.replace("http://", "").toString()
        setCancelable(false)
        findViewById<RelativeLayout>(ViewIds.layoutLatestUrl).setOnClickListener { openLatestUrl(this, it) }
        findViewById<RelativeLayout>(ViewIds.layoutPermanentUrl).setOnClickListener { openPermanentUrl(this, it) }
        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismissOnClick(this, it) }
        adjustWindowWidth()
    }

    private fun openLatestUrl(dialog: UpdateDialog, view: View) {
        // Any failure, such as no activity able to handle the intent, is swallowed and the tap
        // does nothing.
        try {
            if (dialog.latestUrl != null && dialog.latestUrl!!.contains("http://")) {
                // The scheme-less form is kept in a local, so the stored field still holds its
                // scheme for later clicks.
                val latestUrl = dialog.latestUrl?.replace("http://", "")
                dialog.context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://" + latestUrl.toString()))
                )
            } else {
                dialog.latestUrl = dialog.latestUrl?.replace("https://", "")
                dialog.context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://" + dialog.latestUrl.toString()))
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Follows the same scheme rules as openLatestUrl, applied to permanentUrl.
     */
    private fun openPermanentUrl(dialog: UpdateDialog, view: View) {
        try {
            if (dialog.permanentUrl != null && dialog.permanentUrl!!.contains("http://")) {
                val permanentUrl = dialog.permanentUrl?.replace("http://", "")
                dialog.context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://" + permanentUrl.toString()))
                )
            } else {
                dialog.permanentUrl = dialog.permanentUrl?.replace("https://", "")
                dialog.context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://" + dialog.permanentUrl.toString()))
                )
            }
        } catch (_: Exception) {
        }
    }

    private fun dismissOnClick(dialog: UpdateDialog, view: View) {
        dialog.dismiss()
    }
}

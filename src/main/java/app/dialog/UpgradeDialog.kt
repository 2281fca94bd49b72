/*
 * Drives an upgrade prompt. setData supplies type, description, version, minimum version and a
 * link, and initViews uses type and minVersion to decide whether the user may close or postpone
 * it. A download starts through clickListener; callers then push progress with updateProgress and
 * restore the buttons with resetProgress and resetSelected. btnOk's selected state is the guard
 * that stops repeated taps from firing the listener again. The description is rendered from HTML
 * with its links opening view intents, and its scroll area is capped in height after the first
 * layout.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.util.CommonUtils
import app.util.PrefsUtil
import com.jalroLia.serveros.widget.CustomCheckImageView

class UpgradeDialog(context: Context) : BaseDialog(context, StyleIds.commonDialog) {

    /**
     * Only a type of 1 hides the close button, the later button and the details row outright, both
     * here and when progress completes. Any other value defers to the minVersion check.
     */
    var type = 0
        private set
    private var description: String? = null
    private var version: String? = null
    private var minVersion: String? = null
    private var url: String? = null
    private var showDetails = true

    fun setData(
        type: Int,
        description: String?,
        version: String?,
        minVersion: String?,
        url: String?,
        showDetails: Boolean = true
    ): UpgradeDialog {
        this.type = type
        this.description = description
        this.version = version
        this.minVersion = minVersion
        this.url = url
        this.showDetails = showDetails
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogUpgrade
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setCancelable(false)

        // There are three outcomes. Type 1, or a minVersion above 2.0.6, hides close, later and
        // details. Otherwise later is shown and details follow showDetails, while btnCancel keeps
        // whatever visibility the layout gives it.
        if (type != 1) {
            if (minVersion.isNullOrEmpty()) {
                findViewById<LinearLayout>(ViewIds.layoutDetails).visibility = if (showDetails) View.VISIBLE else View.GONE
                findViewById<TextView>(ViewIds.btnLater).visibility = View.VISIBLE
            } else {
                // A minimum version above 2.0.6 hides the close and later buttons
                if (CommonUtils.compareVersion(minVersion!!, "2.0.6") > 0) {
                    findViewById<ImageView>(ViewIds.btnCancel).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(ViewIds.layoutDetails).visibility = View.GONE
                    findViewById<TextView>(ViewIds.btnLater).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(ViewIds.layoutDetails).visibility = if (showDetails) View.VISIBLE else View.GONE
                    findViewById<TextView>(ViewIds.btnLater).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<ImageView>(ViewIds.btnCancel).visibility = View.INVISIBLE
            findViewById<LinearLayout>(ViewIds.layoutDetails).visibility = View.GONE
            findViewById<TextView>(ViewIds.btnLater).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(version)) {
            // The version is shown with a V prefix, so "3.1" displays as V3.1. A null or empty
            // version leaves the layout text.
            findViewById<TextView>(ViewIds.tvVersion).text = "V$version"
        }

        findViewById<TextView>(ViewIds.btnOk).setOnClickListener { onDownloadClick(this, it) }
        findViewById<TextView>(ViewIds.btnRetry).setOnClickListener { onRetryClick(this, it) }
        if (!TextUtils.isEmpty(description)) {
            // Newlines become <br> because HTML parsing collapses plain line breaks.
            val html = description!!.replace("\n", "<br>")
            findViewById<TextView>(ViewIds.tvDescription).text = parseHtml(html)
        }
        // LinkMovementMethod is what lets taps reach the ClickableSpans added by parseHtml.
        findViewById<TextView>(ViewIds.tvDescription).movementMethod = LinkMovementMethod.getInstance()
        findViewById<ImageView>(ViewIds.btnCancel).setOnClickListener { dismissOnClick(this, it) }
        findViewById<TextView>(ViewIds.tvOpenUrl).setOnClickListener { openUrl(this, it) }
        findViewById<CustomCheckImageView>(ViewIds.cbIgnore).setOnStateChangeListener { onIgnoreChanged(this, it) }
        findViewById<TextView>(ViewIds.btnLater).setOnClickListener { onLaterClick(this, it) }

        // Runs once after the first layout and then removes itself. If the description's scroll
        // view is taller than dpToPx(context, 122f), its height is fixed at that value truncated
        // to Int, so longer text scrolls.
        findViewById<NestedScrollView>(ViewIds.scrollDescription).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<NestedScrollView>(ViewIds.scrollDescription).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val maxHeight = CommonUtils.helper.dpToPx(context, 122f)
                    if (findViewById<NestedScrollView>(ViewIds.scrollDescription).height > maxHeight) {
                        val layoutParams =
                            findViewById<NestedScrollView>(ViewIds.scrollDescription).layoutParams
                        layoutParams.height = maxHeight.toInt()
                        findViewById<NestedScrollView>(ViewIds.scrollDescription).layoutParams = layoutParams
                    }
                }
            })

        adjustWindowWidth()
    }

    /**
     * Parses the HTML, then covers each URLSpan's range with a ClickableSpan that uses the same
     * flags; its click starts a view intent for that span's url. Failures while rewriting are
     * swallowed and spans added so far are kept. The try covers only the rewriting, not later
     * clicks.
     */
    fun parseHtml(html: String): Spanned {
        val spHtml = Html.fromHtml(html)
        val ssb = SpannableStringBuilder(spHtml)
        try {
            val urlSpans = ssb.getSpans(0, spHtml.length, URLSpan::class.java)
            for (span in urlSpans) {
                val start = ssb.getSpanStart(span)
                val end = ssb.getSpanEnd(span)
                val flags = ssb.getSpanFlags(span)
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(span.url)
                            )
                        )
                    }
                }
                ssb.setSpan(clickableSpan, start, end, flags)
            }
        } catch (_: Exception) {
        }
        return ssb
    }

    /**
     * Brings back the action buttons and zeroes the bar. btnOk stays selected until resetSelected
     * clears it, so both calls are needed before a download tap works again.
     */
    fun resetProgress() {
        findViewById<ConstraintLayout>(ViewIds.layoutActions).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(ViewIds.layoutProgress).visibility = View.GONE
        findViewById<ProgressBar>(ViewIds.progressBar).progress = 0
    }

    fun resetSelected() {
        findViewById<TextView>(ViewIds.btnOk).isSelected = false
    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(progress: Float) {
        // Returns early while the dialog is not showing, so progress calls that arrive after
        // dismiss change nothing.
        if (!isShowing) {
            return
        }
        findViewById<ConstraintLayout>(ViewIds.layoutActions).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.layoutProgress).visibility = View.VISIBLE
        // progress is a fraction, so 0.42 gives a bar value of 42 and the text "42%". The Int
        // conversion truncates, so 0.999 shows 99%.
        findViewById<ProgressBar>(ViewIds.progressBar).progress = (100 * progress).toInt()
        val percent: String = (100 * progress).toInt().toString() + "%"
        findViewById<TextView>(ViewIds.tvProgress).text = percent
        // At 1 or more, the close icon returns only under the same closable rules initViews
        // applies to type and minVersion. Below 1 it stays hidden.
        if (progress >= 1) {
            if (type != 1) {
                if (minVersion.isNullOrEmpty()) {
                    findViewById<ImageView>(ViewIds.btnCancel).visibility = View.VISIBLE
                    return
                }
                if (CommonUtils.compareVersion(minVersion!!, "2.0.6") <= 0) {
                    findViewById<ImageView>(ViewIds.btnCancel).visibility = View.VISIBLE
                    return
                }
            }
            findViewById<ImageView>(ViewIds.btnCancel).visibility = View.INVISIBLE
            return
        }
        findViewById<ImageView>(ViewIds.btnCancel).visibility = View.INVISIBLE
    }

    /**
     * Selecting btnOk marks a download as started, so later taps are ignored until resetSelected
     * runs. The listener receives btnOk as the view, and then the progress area replaces the
     * buttons.
     */
    private fun onDownloadClick(dialog: UpgradeDialog, view: View) {
        if (!dialog.findViewById<TextView>(ViewIds.btnOk).isSelected) {
            dialog.findViewById<TextView>(ViewIds.btnOk).isSelected = true
            dialog.clickListener?.onClick(view)

            dialog.findViewById<ConstraintLayout>(ViewIds.layoutActions).visibility = View.GONE
            dialog.findViewById<ConstraintLayout>(ViewIds.layoutProgress).visibility = View.VISIBLE
            dialog.findViewById<ImageView>(ViewIds.btnCancel).visibility = View.INVISIBLE
        }
    }

    /**
     * Reuses the download listener, passing btnOk instead of the retry button, and only when no
     * download is marked as started. It neither selects btnOk nor switches to the progress area.
     */
    private fun onRetryClick(dialog: UpgradeDialog, view: View) {
        if (!dialog.findViewById<TextView>(ViewIds.btnOk).isSelected) {
            dialog.clickListener?.onClick(dialog.findViewById(ViewIds.btnOk))
        }
    }

    private fun dismissOnClick(dialog: UpgradeDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * With a null url the tap does nothing.
     */
    private fun openUrl(dialog: UpgradeDialog, view: View) {
        if (dialog.url != null) {
            dialog.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dialog.url)))
        }
    }

    /**
     * Checking the box stores the current version under ignore_version; unchecking stores an empty
     * string.
     */
    private fun onIgnoreChanged(dialog: UpgradeDialog, isChecked: Boolean) {
        PrefsUtil.putString(dialog.context, "ignore_version", if (isChecked) dialog.version else "")
    }

    /**
     * Passes the later button itself to clickListener, so the listener can tell it apart from
     * btnOk, then dismisses.
     */
    private fun onLaterClick(dialog: UpgradeDialog, view: View) {
        dialog.clickListener?.onClick(view)
        dialog.dismiss()
    }
}

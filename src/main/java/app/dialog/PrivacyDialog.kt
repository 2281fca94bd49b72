/*
 * Shows a non-cancelable privacy consent dialog with agree and disagree buttons. Agree saves
 * "privacy_status" as true in preferences before the caller is told; disagree only tells the
 * caller. Both pass the tapped view to clickListener, so the caller tells them apart by view id.
 * The notice text from the layout gets two clickable, non-underlined ranges that open
 * PrivacyWebAct with a title and a page address.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.lorletix.cytrituu.R
import app.base.frag.BaseDialog
import app.util.PrefsUtil
import com.jalroLia.serveros.module.other.PrivacyWebAct
import org.jetbrains.anko.internals.AnkoInternals

class PrivacyDialog : BaseDialog {

    constructor(context: Context) : super(context) {

    }

    override fun getLayoutId(): Int = R.layout.dialog_privacy


    override fun initViews() {
        // Back and outside taps cannot close the dialog, so the only ways out are the two buttons.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // The flag is written before the listener runs, so a listener reading "privacy_status"
            // already sees true.
            PrefsUtil.putBoolean(context, "privacy_status", true)
            clickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }

        val ssb = SpannableStringBuilder()
        // The layout text must be at least 17 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        ssb.append(findViewById<TextView>(R.id.tv_privacy_content).text)
        // Characters 4-10 and 11-17 of the notice link to the user agreement and the privacy policy
        ssb.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AnkoInternals.internalStartActivity(
                        context, PrivacyWebAct::class.java,
                        arrayOf(
                            "title" to "用户协议",
                            "url" to "https://app.example/user_agreement.html"
                        )
                    )
                }

                // super applies the link colour and underline, then the underline is switched off;
                // the ForegroundColorSpan set on the same range fixes the colour to link_color.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            4,
            10,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Both spans on each range use SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either edge
        // of a range would also pick up the link and colour.
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.link_color)), 4, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.link_color))
        ssb.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AnkoInternals.internalStartActivity(
                        context, PrivacyWebAct::class.java,
                        arrayOf(
                            "title" to "隐私政策",
                            "url" to "https://app.example/privacy_policy.html"
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            11,
            17,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(span, 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The spanned text replaces the layout text in the same view it was copied from.
        findViewById<TextView>(R.id.tv_privacy_content).text = ssb
        findViewById<TextView>(R.id.tv_privacy_content).autoLinkMask = Linkify.WEB_URLS
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans, so
        // neither link would open.
        findViewById<TextView>(R.id.tv_privacy_content).movementMethod = LinkMovementMethod.getInstance()
        // Clears the highlight that LinkMovementMethod otherwise draws behind a tapped link.
        findViewById<TextView>(R.id.tv_privacy_content).highlightColor = Color.TRANSPARENT

        adjustWindowWidth()
    }

}

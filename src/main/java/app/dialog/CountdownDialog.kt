/*
 * Shows a non-cancellable dialog with a three-second countdown. The base click listener is called
 * with the OK view when the user taps OK or when the timer runs out, and the dialog then
 * dismisses. The timer is created and started in initViews and cancelled on a manual confirm, so
 * the listener normally fires only once.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StringIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * 倒计时弹窗
 */
class CountdownDialog(context: Context) : BaseDialog(context, StyleIds.DialogStyle) {
    private var timer: TickTimer? = null

    override fun initViews() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        timer = TickTimer(3 * 1000L, 1000L)
        findViewById<TextView>(ViewIds.tvOk).setOnClickListener { confirmClick(it) }
        adjustWindowWidth()
        timer?.start()
    }

    fun confirmClick(v: View) {
        // Cancelling first stops onFinish from calling the listener a second time after a manual
        // tap.
        timer?.cancel()
        getClickListener()?.onClick(v)
        dismiss()
    }


    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        timer?.cancel()
    }

    inner class TickTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds because the division truncates, so 2400 ms left shows 2.
            findViewById<TextView>(ViewIds.tvCountdown).text = "（" + millisUntilFinished / 1000 + "）" + context.getString(StringIds.countdown_suffix)
        }

        override fun onFinish() {
            getClickListener()?.onClick(findViewById<TextView>(ViewIds.tvOk))
            dismiss()
        }
    }

    override fun getLayoutId(): Int = LayoutIds.dialog_countdown
}

/*
 * CountDownTimer whose onTick and onFinish do nothing, so subclasses override only the callbacks
 * they need.
 */
package app.util.callback

import android.os.CountDownTimer

/**
 * onTick 为空实现的倒计时
 */
open class TickCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}

/*
 * Draws a full circular track and, over it, an arc that sweeps clockwise from the top;
 * startAnimation drives that arc from 0 to 360 degrees over 3000 ms, redrawing each frame. When a
 * run finishes on its own the OnEndListener is called, while cancelAnimation sets stopped first so
 * that the end callback, which a cancelled ValueAnimator also fires, stays silent.
 */
package com.jalroLia.serveros.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.base.callback.OnEndListener

class RoundProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * 进度
     */
    private var progress: Float = 0f

    /**
     * 属性动画, 用来实现动画效果
     */
    private var animator: ValueAnimator? = null

    /**
     * 判断动画是否关闭
     */
    private var stopped: Boolean = false

    /**
     * 画笔
     */
    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        isDither = true
        isAntiAlias = true
        strokeWidth = 2 * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    private var endListener: OnEndListener? = null

    fun cancelAnimation() {
        stopped = true
        animator?.takeIf { it.isRunning }?.cancel()
        animator = null
    }

    fun startAnimation() {
        cancelAnimation()
        // Cleared after cancelAnimation so the new run can report its end.
        stopped = false

        animator = ValueAnimator.ofFloat(0f, 360f).setDuration(3 * 1000)
        animator?.addUpdateListener {
            progress = it.animatedValue as Float
            postInvalidateOnAnimation()
        }
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!stopped) {
                    endListener?.onEnd()
                }
            }
        })
        animator?.start()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Insets by half the stroke so the ring is not clipped at the edges: at density 3 the 6px
        // stroke gives a 3px inset.
        val offset = paint.strokeWidth / 2

        paint.color = Color.parseColor("#7A9EBD")
        canvas.drawArc(
            offset, offset, measuredWidth - offset, measuredHeight - offset,
            -90f,
            360f,
            false,
            paint
        )
        paint.color = Color.parseColor("#0B7FF2")

        // The sweep equals progress in degrees starting from -90, the top: progress 90 draws a
        // quarter ring from the top to the right side.
        canvas.drawArc(
            offset, offset, measuredWidth - offset, measuredHeight - offset,
            -90f,
            progress,
            false,
            paint
        )
    }

    fun setOnEndListener(listener: OnEndListener) {
        endListener = listener
    }

}

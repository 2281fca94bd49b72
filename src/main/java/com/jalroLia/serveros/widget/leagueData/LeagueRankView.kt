/*
 * Fills a shape whose top spans the full width and whose bottom stops at five sixths of it, in a
 * color picked by rank. The outline is rebuilt on every size change, and setRank or setColor only
 * swap the paint color and schedule a redraw.
 */
package com.jalroLia.serveros.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class LeagueRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    val viewCache = mutableMapOf<Int, View>()
    private val path: Path by lazy { Path() }
    private val paint: Paint by lazy { Paint() }

    private var color = 0

    init {
        paint.color = color
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.isDither = true
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(w.toFloat(), 0f)
        // Slants the right edge inward: for w = 60 and h = 20 the bottom-right corner sits at (50,
        // 20).
        path.lineTo(w.toFloat() * (5f / 6f), h.toFloat())
        path.lineTo(0f, h.toFloat())
        path.close()
    }

    fun setColor(color: Int) {
        this.color = color
        this.paint.color = color
        postInvalidateOnAnimation()
    }

    fun setRank(rank: Int?) {
        // Ranks other than 1 to 3, and null, give color 0, whose alpha is zero, so nothing visible
        // is drawn.
        this.color = when (rank) {
            1 -> Color.parseColor("#F78D94")
            2 -> Color.parseColor("#96BBF8")
            3 -> Color.parseColor("#F2995F")
            else -> 0
        }
        this.paint.color = color
        postInvalidateOnAnimation()
    }
}

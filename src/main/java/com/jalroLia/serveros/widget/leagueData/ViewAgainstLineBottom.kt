/*
 * Strokes a bracket whose two legs rise from the bottom, meet a horizontal line at mid-height
 * through rounded corners, and feed a stem running up to the top. A nonzero winType adds a second
 * path over one leg, its corner, the line to the center and the stem, drawn in another color. Both
 * paths are built in onSizeChanged; setWinType rebuilds only the highlight.
 */
package com.jalroLia.serveros.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class ViewAgainstLineBottom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    val viewCache = mutableMapOf<Int, View>()
    private val paint: Paint by lazy { Paint() }
    private val path: Path
    private val selectedPath: Path by lazy { Path() }

    //0 无胜，1 主胜，2 客胜
    private var winType = 0

    /**
     * Both values are in pixels: 2 dp and 5 dp scaled by the screen density.
     */
    private val margin = 2 * resources.displayMetrics.density
    private val radius = 5 * resources.displayMetrics.density

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.displayMetrics.density
        paint.color = Color.parseColor("#80B3E0F9")
        paint.strokeCap = Paint.Cap.ROUND
        // Replaces the width set above, so strokes are 1.5 dp wide.
        paint.strokeWidth = 1.5f * resources.displayMetrics.density

        path = Path()
    }

    fun buildPath(w: Int, h: Int) {
        path.reset()
        if (w > 0 && h > 0) {
            val startX = margin
            val endX = w - margin
            val y = h / 2f
            // The radius shrinks to fit: at density 2 (radius 10, margin 4), w = 100 and h = 12
            // give y = 6 and a radius of 6.
            val radius = radius.coerceAtMost(y).coerceAtMost(((endX - startX) / 2f).coerceAtLeast(0f))
            path.moveTo(startX, h.toFloat())
            path.lineTo(startX, y + radius)
            path.quadTo(startX, y, startX + radius, y)
            path.lineTo(endX - radius, y)
            path.quadTo(endX, y, endX, y + radius)
            path.lineTo(endX, h.toFloat())
            // Lifts the pen so the stem is a separate segment from the line's middle to the top
            // edge.
            path.moveTo(w / 2f, y)
            path.lineTo(w / 2f, 0f)
        }
    }

    fun buildSelectedPath(w: Int, h: Int) {
        selectedPath.reset()
        if (winType != 0) {
            if (w > 0 && h > 0) {
                val leftX = margin
                val rightX = w - margin
                val y = h / 2f
                val radius = radius.coerceAtMost(y).coerceAtMost(((rightX - leftX) / 2f).coerceAtLeast(0f))
                // Any nonzero value other than 1 takes the right-hand branch.
                if (winType == 1) {
                    //主胜
                    selectedPath.moveTo(leftX, h.toFloat())
                    selectedPath.lineTo(leftX, y + radius)
                    selectedPath.quadTo(leftX, y, leftX + radius, y)
                } else {
                    //客胜
                    selectedPath.moveTo(rightX, h.toFloat())
                    selectedPath.lineTo(rightX, y + radius)
                    selectedPath.quadTo(rightX, y, rightX - radius, y)

                }

                // Continues from the corner along the line to the center, then up the stem.
                selectedPath.lineTo(w / 2f, y)
                selectedPath.lineTo(w / 2f, 0f)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Both paths share one paint, so the color is set again before each draw.
        paint.color = Color.parseColor("#80B3E0F9")
        canvas?.drawPath(path, paint)

        if (winType != 0) {
            paint.color = Color.parseColor("#0B7FF2")
            canvas?.drawPath(selectedPath, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        buildPath(w, h)
        buildSelectedPath(w, h)
    }

    fun setWinType(win: Int) {
        winType = win
        // With no size yet, the highlight is cleared and a layout is requested, so that
        // onSizeChanged builds it from the new value once the view has a real size.
        if (width > 0 && height > 0) {
            buildSelectedPath(width, height)
            postInvalidateOnAnimation()
        } else {
            selectedPath.reset()
            requestLayout()
        }
    }
}

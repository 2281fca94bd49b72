/*
 * Paints a filled trapezoid behind a text view's text, in a color given as a string. setBgColor
 * prepares the paint and schedules a redraw, and onDraw rebuilds the outline from the measured
 * size before drawing the text.
 */
package com.jalroLia.serveros.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.base.ColorRes

class LeagueTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    val viewCache = mutableMapOf<Int, View>()
    private var bgColor: String? = null
    private var path: Path? = null
    private val paint: Paint by lazy { Paint() }
    /**
     * Read once while the view is built, before any setTextColor call in this class.
     */
    private val defaultTextColors = textColors

    override fun onDraw(canvas: Canvas?) {
        if (!bgColor.isNullOrEmpty()) {
            if (path == null) {
                path = Path()
            }

            path?.reset()

            path?.moveTo(0f, 0f)
            path?.lineTo(measuredWidth.toFloat(), 0f)
            // The bottom edge is inset 5 dp on each side: at density 2, width 100 and height 30,
            // it runs from (10, 30) to (90, 30).
            path?.lineTo(measuredWidth - 5 * context.resources.displayMetrics.density, measuredHeight.toFloat())
            path?.lineTo(5 * context.resources.displayMetrics.density, measuredHeight.toFloat())
            path?.close()

            canvas?.drawPath(path!!, paint)
        }

        // Runs after the shape so the text is painted on top of it.
        super.onDraw(canvas)
    }

    fun setBgColor(color: String?) {
        bgColor = color

        if (bgColor.isNullOrEmpty()) {
            // Masks off the alpha byte and formats the rest as six hex digits, so 0xFF123456
            // becomes "#123456".
            val res = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, ColorRes.leagueTypeDefault))

            bgColor = res
        }

        // This checks the argument, not the fallback, and needs the exact lowercase string; any
        // other value restores the text color the view was created with.
        if (color == "#ffff00") setTextColor(Color.BLACK) else setTextColor(defaultTextColors)

        if (!bgColor.isNullOrEmpty()) {
            paint.isDither = true
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            paint.color = Color.parseColor(bgColor)

            postInvalidateOnAnimation()
        }
    }
}

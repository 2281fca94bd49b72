/*
 * Draws a rounded bar. The background is a solid color or a diagonal two-color gradient, and over
 * it a rounded progress fill grows from the left. Values come from XML attributes in the
 * constructor and from setters, which invalidate to redraw. The progress shader is built in
 * onSizeChanged across the full view width, so the fill shows only the left part of the gradient,
 * e.g. half of it at 50%.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import org.lorletix.cytrituu.R

/**
 * 带背景条和渐变进度条的自定义 View。
 *
 * 通过 XML 属性可配置 max、进度起止颜色、背景颜色和圆角半径。
 */
class GradientProgressBar : View {
    private var max = 100
    private var progress = 0

    /**
     * Defaults to 8dp through dp, e.g. 16px at density 2.0.
     */
    private var cornerRadius = dp(8f)

    private var progressStartColor = Color.parseColor("#FF7A18")
    private var progressEndColor = Color.parseColor("#FF3D00")
    private var backgroundColor = Color.parseColor("#EEEEEE") // 默认如果没设 bgStart/bgEnd 时使用

    // 支持背景独立的两端颜色（可在 XML 覆盖）
    private var bgStartColor = Color.TRANSPARENT
    private var bgEndColor = Color.TRANSPARENT

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val a: TypedArray = context.obtainStyledAttributes(it, R.styleable.GradientProgressBar)
            progress = a.getInt(R.styleable.GradientProgressBar_progress, progress)
            max = a.getInt(R.styleable.GradientProgressBar_max, max)
            cornerRadius = a.getDimension(R.styleable.GradientProgressBar_cornerRadius, cornerRadius)
            progressStartColor = a.getColor(R.styleable.GradientProgressBar_progressStartColor, progressStartColor)
            progressEndColor = a.getColor(R.styleable.GradientProgressBar_progressEndColor, progressEndColor)
            backgroundColor = a.getColor(R.styleable.GradientProgressBar_bgColor, backgroundColor)
            // A missing attribute defaults to transparent, which onDraw treats as not set.
            bgStartColor = a.getColor(R.styleable.GradientProgressBar_bgStartColor, Color.TRANSPARENT)
            bgEndColor = a.getColor(R.styleable.GradientProgressBar_bgEndColor, Color.TRANSPARENT)
            a.recycle()
        }
    }

    fun dp(value: Float): Float = value * resources.displayMetrics.density

    fun setPbStartColor(color: Int) {
        progressStartColor = color
        if (width > 0) progressPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, progressStartColor, progressEndColor, Shader.TileMode.CLAMP)
        invalidate()
    }

    fun setPbEndColor(color: Int) {
        progressEndColor = color
        if (width > 0) progressPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, progressStartColor, progressEndColor, Shader.TileMode.CLAMP)
        invalidate()
    }

    fun setPbBgColor(color: Int) {
        backgroundColor = color
        invalidate()
    }

    fun setMax(max: Int) {
        this.max = max.coerceAtLeast(1)
        invalidate()
    }

    /**
     * Clamps against the current max, so set max first. With max 100, setProgress(150) stores 100,
     * and a later setMax(200) leaves it at 100.
     */
    fun setProgress(p: Int) {
        progress = p.coerceIn(0, max)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 进度条的渐变
        val progressShader = LinearGradient(0f, 0f, w.toFloat(), 0f, progressStartColor, progressEndColor, Shader.TileMode.CLAMP)
        progressPaint.shader = progressShader
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val vw = width.toFloat()
        val vh = height.toFloat()
        val r = cornerRadius

        // 绘制背景（如果设置了 bgStartColor/bgEndColor 则使用渐变，否则使用 backgroundColor）
        if (bgStartColor != Color.TRANSPARENT && bgEndColor != Color.TRANSPARENT) {
            // Used only when both ends are non-transparent, running corner to corner. Otherwise
            // the solid backgroundColor fills.
            val bgShader = LinearGradient(0f, 0f, vw, vh, bgStartColor, bgEndColor, Shader.TileMode.CLAMP)
            bgPaint.shader = bgShader
        } else {
            bgPaint.color = backgroundColor
        }
        canvas.drawRoundRect(0f, 0f, vw, vh, r, r, bgPaint)

        // 绘制进度
        val progressWidth = if (progress <= 0) 0f else (vw * progress / max.coerceAtLeast(1)).coerceAtLeast(r)
        // progressWidth is progress/max of the width, raised to at least the corner radius so a
        // small value still draws a rounded cap. Width 300, max 100 and progress 1 give 3px,
        // raised to r. max is floored at 1 because XML values skip setMax.
        if (progressWidth > 0f) {
            canvas.drawRoundRect(0f, 0f, progressWidth, vh, r, r, progressPaint)
        }
    }
}

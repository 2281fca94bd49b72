/*
 * Shows a pill with an icon and a label that can be dragged vertically inside its parent and slid
 * sideways between revealed and partly hidden positions. Both touch methods share the start point,
 * the last Y and isDragging: once a move passes the touch slop, this view owns the gesture and
 * moves its y by the finger's vertical travel. A release without dragging goes to performClick,
 * which reveals a hidden panel or, if it is already revealed, runs the callback stored by setData.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.StringIds
import kotlin.math.abs

class RoomSnapView : LinearLayout {

    // 触控控制
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var isDragging = false
    /**
     * Distance in pixels a finger may move before the gesture counts as a drag; each axis is
     * compared against it on its own, so a diagonal move needs one axis to pass it.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastTouchY = 0f // 记录上一次触摸点的Y坐标

    // 事件回调
    private var chatAction: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        gravity = Gravity.CENTER_VERTICAL
        
        // 添加图片视图
        val imageView = ImageView(context)
        imageView.setImageResource(DrawableIds.ic_room_snap)
        val imageParams = LayoutParams(
            (25 * resources.displayMetrics.density).toInt(),
            (25 * resources.displayMetrics.density).toInt()
        )
        imageParams.marginStart = (15 * resources.displayMetrics.density).toInt()
        addView(imageView, imageParams)
        
        // 设置为水平方向
        orientation = HORIZONTAL
        
        // 创建文本布局参数
        val textParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        
        // 添加文本视图
        val textView = TextView(context)
        textView.text = context.getString(StringIds.room_snap_label)
        textView.textSize = 12f
        textView.setTextColor(Color.WHITE)
        textParams.marginStart = (5 * resources.displayMetrics.density).toInt()
        textParams.marginEnd = (15 * resources.displayMetrics.density).toInt()
        addView(textView, textParams)
        
        // 设置背景
        setBackgroundResource(DrawableRes.bg_room_snap)
        isClickable = true
    }

    // 判断面板是否展开
    fun isRevealed(): Boolean = translationX == 0f

    // 隐藏面板
    fun hidePanel() {
        // Only starts from the fully revealed position, so calling it while hidden or mid-slide
        // does nothing. The view shifts right by its width less 45dp: a 300px view at density 3
        // moves 165px, leaving a 135px strip inside its original footprint.
        if (translationX == 0f) {
            animate()
                .translationX(measuredWidth - 45 * resources.displayMetrics.density)
                .setDuration(220)
                .start()
        }
    }

    // 显示面板 - 不改变自身大小，只改变位置
    fun revealPanel() {
        animate()
            .translationX(0f)
            .setDuration(220)
            .start()
    }

    // 触控事件拦截
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.rawX
                lastTouchY = ev.rawY // 初始化上一次触摸点
                touchStartY = ev.rawY
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(ev.rawX - touchStartX)
                val deltaY = abs(ev.rawY - touchStartY)
                // Returning true takes the rest of the gesture from child views and routes it to
                // onTouchEvent; the down event may have gone to a child, so the start point is
                // captured here as well.
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    isDragging = true
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    // 触控事件处理
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                touchStartY = event.rawY
                isDragging = false
                lastTouchY = event.rawY // 记录触摸点
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(event.rawX - touchStartX)
                val deltaY = abs(event.rawY - touchStartY)
                
                if (!isDragging && (deltaX > touchSlop || deltaY > touchSlop)) {
                    isDragging = true
                }

                if (isDragging) {
                    // 处理垂直方向移动
                    val deltaY = event.rawY - lastTouchY
                    lastTouchY = event.rawY
                    
                    // 计算新的Y坐标并限制在父布局内
                    var newY = y + deltaY
                    val parentHeight = (parent as View).height
                    
                    // 限制在父布局范围内
                    if (newY < 0) newY = 0f
                    else if (newY + height > parentHeight) newY = (parentHeight - height).toFloat()
                    
                    y = newY
                    
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only an up that never passed the slop counts as a tap; a cancel just resets the
                // flag.
                if (!isDragging && event.action == MotionEvent.ACTION_UP) {
                    performClick()
                }
                isDragging = false
                return true
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        if (isRevealed()) {
            chatAction?.invoke()
        } else {
            revealPanel()
        }
        return super.performClick()
    }

    fun setData(
        chatAnchor: () -> Unit
    ) {
        // Replaces any earlier callback; until one is set, taps on the revealed panel do nothing
        // beyond the default click handling.
        this.chatAction = chatAnchor
    }
}

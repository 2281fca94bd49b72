package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.base.ViewIds
import org.lorletix.cytrituu.R

/**
 * Content layout with empty / offline / progress views (StatefulLayout attrs) laid over the XML
 * children; one of them shows at a time and subclasses hear each change in onStateChanged.
 */
open class StatefulLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { CONTENT, PROGRESS, OFFLINE, EMPTY }

    var state: State = State.CONTENT
        private set

    private val stateLayoutIds = IntArray(3)
    private val stateViews = arrayOfNulls<View>(3)

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StatefulLayout)
        stateLayoutIds[0] = array.getResourceId(R.styleable.StatefulLayout_progressLayout, 0)
        stateLayoutIds[1] = array.getResourceId(R.styleable.StatefulLayout_offlineLayout, 0)
        stateLayoutIds[2] = array.getResourceId(R.styleable.StatefulLayout_emptyLayout, 0)
        state = State.values()[array.getInt(R.styleable.StatefulLayout_defaultState, 0).coerceIn(0, 3)]
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        stateLayoutIds.forEachIndexed { i, id ->
            if (id != 0) {
                stateViews[i] = LayoutInflater.from(context).inflate(id, this, false).also { addView(it) }
            }
        }
        setState(state)
    }

    /** Called after every state change. */
    open fun onStateChanged(state: State?) {}

    private fun setState(state: State) {
        this.state = state
        // PROGRESS, OFFLINE and EMPTY are ordinals 1..3, their views are kept at 0..2.
        stateViews.forEachIndexed { i, view ->
            view?.visibility = if (state.ordinal == i + 1) View.VISIBLE else View.GONE
        }
        onStateChanged(state)
    }

    fun showContent() = setState(State.CONTENT)

    fun showLoading() = setState(State.PROGRESS)

    fun hideLoading() = setState(State.CONTENT)

    fun showOffline() = setState(State.OFFLINE)

    fun showError() = setState(State.OFFLINE)

    fun showEmpty() = setState(State.EMPTY)

    /** Image and text of the empty view. */
    fun setEmptyInfo(resId: Int, text: String?) {
        stateViews[2]?.findViewById<ImageView>(ViewIds.statusImage)?.setImageResource(resId)
        stateViews[2]?.findViewById<TextView>(ViewIds.statusText)?.text = text
    }
}

/*
 * Constraint layout that stacks empty, offline and progress views over its own children and shows
 * at most one of them, chosen by state. The layout ids and the initial state are read from the
 * StatefulLayout attributes in init. The three views are inflated and added only in
 * onFinishInflate. If a show method runs before that, the new state is stored, the access to the
 * uninitialized views throws, and the error is swallowed; inflateStateViews later applies the
 * stored state. In the Content state all three overlays are hidden, leaving the layout's own
 * children in view.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.lorletix.cytrituu.R

@SuppressLint("CustomViewStyleable")
open class MultipleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Finds a view by the given id, or by R.id.recycler when no id is passed. Any exception is
     * swallowed and null is returned.
     */
    fun getOffLineBtn(id: Int? = null): View? {
        var view: View? = null
        try {
            view = findViewById(id ?: R.id.recycler)
        } catch (e: Exception) {
        }
        return view
    }

    enum class ViewState(var mValue: Int) {
        Content(0), Progress(1), Offline(2), Empty(3);

        val value: Int
            get() = mValue

        /**
         * Maps an int to a constant by its position in values(): 0 gives Content and 3 gives
         * Empty. A value outside 0..3 throws ArrayIndexOutOfBoundsException.
         */
        fun valueToState(value: Int): ViewState {
            return values()[value]
        }
    }

    var state = ViewState.Content
        private set

    private var emptyLayoutId = 0
    private var offlineLayoutId = 0
    private var progressLayoutId = 0
    private var initialState = 0

    private lateinit var emptyView: View
    private lateinit var offlineView: View
    private lateinit var progressView: View

    init {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.StatefulLayout)
        emptyLayoutId = array.getResourceId(R.styleable.StatefulLayout_emptyLayout, 0)
        offlineLayoutId = array.getResourceId(R.styleable.StatefulLayout_offlineLayout, 0)
        progressLayoutId = array.getResourceId(R.styleable.StatefulLayout_progressLayout, 0)
        // When the defaultState attribute is absent this stays 0, which maps to Content.
        initialState = array.getInt(R.styleable.StatefulLayout_defaultState, initialState)
        array.recycle()
        state = state.valueToState(initialState)
    }

    /**
     * 设置控件状态
     * @param state 状态
     */
    private fun setViewState(state: ViewState) {
        try {
            // The state is assigned before the views are touched, so it survives even when the
            // lateinit views do not exist yet and the rest of the block throws.
            this.state = state
            progressView.visibility =
                if (state == ViewState.Progress) View.VISIBLE else View.GONE
            offlineView.visibility =
                if (state == ViewState.Offline) View.VISIBLE else View.GONE
            emptyView.visibility =
                if (state == ViewState.Empty) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }

    }

    private fun inflateStateViews() {
        // Each view is inflated without a parent, so only the LayoutParams passed to addView below
        // take effect.
        emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, null, false)
        offlineView = LayoutInflater.from(context).inflate(offlineLayoutId, null, false)
        progressView = LayoutInflater.from(context).inflate(progressLayoutId, null, false)

        addView(
            emptyView,
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        addView(
            offlineView,
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Only the progress view is pinned to all four parent edges. The empty and offline views
        // get match_parent size without constraints.
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.leftToLeft = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.rightToRight = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        addView(progressView, params)
        // Applies whichever state is current, either the one from the attributes or one set by an
        // earlier show call.
        setViewState(state)
    }

    fun showContent() {
        setViewState(ViewState.Content)
    }

    fun showEmpty() {
        setViewState(ViewState.Empty)
    }

    fun showOffline() {
        setViewState(ViewState.Offline)
    }

    fun showProgress() {
        setViewState(ViewState.Progress)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // By this point the children declared in XML are already added, so the overlays come after
        // them and draw on top.
        inflateStateViews()
    }
}

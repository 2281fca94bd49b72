package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * Base of the layout-backed views: the layout named by [getLayoutId] is inflated into this
 * FrameLayout in the constructor, so subclasses can look up their child views in their own
 * init blocks and constructors.
 */
abstract class BaseLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    abstract fun getLayoutId(): Int
}

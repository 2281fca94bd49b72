/*
 * Compound view that inflates its own layout and takes its title from a label attribute. setCounts
 * shows two counts and a circular progress for the second count's share of their sum.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

class FootBallTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds.viewFootBallType, this)
        // This reuses the ViewEndLine styleable, so the XML sets the title through that same label
        // attribute.
        val attr = context.obtainStyledAttributes(attrs, ResourceIds.ViewEndLine)
        val title = attr.getString(ResourceIds.ViewEndLine_label)
        attr.recycle()
        findViewById<TextView>(ViewIds.textTitle).text = title
    }

    fun setCounts(count: Int, type: Int) {
        findViewById<TextView>(ViewIds.textLeftCount).text = "$count"
        findViewById<TextView>(ViewIds.textRightCount).text = "$type"
        // Progress is type/(count+type); counts 3 and 1 give 0.25.
        findViewById<CircleProgressView>(ViewIds.circleProgress).setProgress(1f * type / (count + type))
    }
}

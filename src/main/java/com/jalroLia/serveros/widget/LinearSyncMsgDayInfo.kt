/*
 * A row on a fixed background showing the day and content of a SyncDayOption. setInfo fills it in
 * and can be called again to refill it.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.entity.SyncPermissionData

class LinearSyncMsgDayInfo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds.layoutSyncMsgDayInfo, this)
        // The background is set here in code, so it applies no matter what the inflated layout
        // declares.
        setBackgroundResource(DrawableRes.syncDayBackground)
    }

    @SuppressLint("SetTextI18n")
    fun setInfo(data: SyncPermissionData.SyncDayOption?){
        // A null option or field is shown as empty text.
        findViewById<TextView>(ViewIds.dayText).text="${data?.day ?: ""}"
        findViewById<TextView>(ViewIds.descText).text="${data?.content ?: ""}"
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
    }
}

/*
 * Wraps LinearLayoutManager so that any exception thrown while laying out children is caught and
 * logged with the current time, and is not passed on.
 */
package com.jalroLia.serveros.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.LogUtils

/**
 * @LegacyDescription：解决崩溃问题
 */
class RecentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            // Only a fixed tag and the timestamp are logged, not the exception, and that layout
            // pass ends wherever super stopped.
            LogUtils.log("RecentLinearLayoutManager crash ", System.currentTimeMillis())
        }
    }
}

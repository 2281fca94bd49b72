package com.jalroLia.serveros.helper.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.util.CommonUtils

/**
 * Watches the window's visible frame and reports when the soft keyboard opens or closes.
 * The height given is the part of the screen the visible frame no longer covers, status bar and
 * navigation bar included; the flag is true when the screen shows no navigation bar.
 */
class KeyboardHeightWatcher(private val rootView: View, private var isOpened: Boolean = false) :
    ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardHeightListener {
        fun onKeyboardShown(height: Int, isFullScreen: Boolean)
        fun onKeyboardHidden()
    }

    private val listeners = mutableListOf<KeyboardHeightListener>()

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addListener(listener: KeyboardHeightListener) {
        listeners.add(listener)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val heightDiff = rootView.rootView.height - (r.bottom - r.top)
        val threshold = (200 * rootView.resources.displayMetrics.density).toInt()
        if (!isOpened && heightDiff > threshold) {
            isOpened = true
            val fullScreen = !CommonUtils.hasNavigationBar(rootView.context)
            listeners.toList().forEach { it.onKeyboardShown(heightDiff, fullScreen) }
        } else if (isOpened && heightDiff < threshold) {
            isOpened = false
            listeners.toList().forEach { it.onKeyboardHidden() }
        }
    }
}

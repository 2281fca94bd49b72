/*
 * Sets the room Space and RelativeLayout to GONE, freeing their space; a missing fragment view or
 * child is skipped.
 */
package com.jalroLia.serveros.module.live

import android.view.View
import android.widget.RelativeLayout
import android.widget.Space

import app.base.ViewIds

private fun hideRoomViews(frag: ChatRoomFrag) {
    frag.view?.findViewById<Space>(ViewIds.roomSpace)?.setVisibility(View.GONE)
    frag.view?.findViewById<RelativeLayout>(ViewIds.roomLayout)?.setVisibility(View.GONE)
}

/*
 * Sets the ViewIds.advancedAnimLayout view to GONE, skipping silently when the fragment has no
 * view.
 */
package com.jalroLia.serveros.module.live

import android.view.View
import android.widget.LinearLayout

import app.base.ViewIds

private fun hideAdvancedLayout(frag: ChatRoomFrag){
    frag.view?.findViewById<LinearLayout>(ViewIds.advancedAnimLayout)?.setVisibility(View.GONE)

}

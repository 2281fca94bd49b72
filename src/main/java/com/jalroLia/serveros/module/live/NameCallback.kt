/*
 * Passes dialog input to updateName with uid_authorized when is_authorized is "1", otherwise uid;
 * a null bean passes null.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.live.LiveDetailsData

import app.dialog.InputDialog

private class NameCallback(private val frag: ChatRoomFrag, private val bean: LiveDetailsData.LiveDetailsBean?) : InputDialog.InputListener {
    override fun onInput(name: String) {
        frag.updateName(name, bean?.run{ if(is_authorized == "1")uid_authorized else uid })
    }
}

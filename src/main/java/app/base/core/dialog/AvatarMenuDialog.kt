package app.base.core.dialog

import android.content.Context
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BottomMenuDialog

/**
 * Bottom menu for changing the avatar: take a photo (cameraOption) or pick from the album
 * (albumOption).
 */
class AvatarMenuDialog(context: Context) :
    BottomMenuDialog(context, LayoutIds.dialogAvatarMenu, listOf(ViewIds.cameraOption, ViewIds.albumOption))

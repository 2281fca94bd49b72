package app.common.base.dialog

import android.content.Context
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BottomMenuDialog

/**
 * Bottom menu choosing the floating-window mode (system overlay or picture-in-picture); the
 * chosen item's view goes to the listener, which stores the mode.
 */
class FloatModelDialog(context: Context) :
    BottomMenuDialog(context, LayoutIds.dialogFloatModel, listOf(ViewIds.btnSystemFloat, ViewIds.btnPictureInPicture))

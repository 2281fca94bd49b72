/*
 * Base class for chat message views; it adds nothing to BaseLayout beyond being abstract.
 */
package com.jalroLia.serveros.msgType

import android.content.Context
import android.util.AttributeSet
import com.jalroLia.serveros.widget.BaseLayout

abstract class BaseTypeMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr)

/*
 * A task row filled by bind with an icon, title, description and checked state. The checked flag
 * is shared between setChecked and the click listener on the state image. While the task is
 * unchecked, tapping that image opens the home page of MainActivity; once it is checked, taps do
 * nothing.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.module.MainActivity

class LevelTaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds.layoutLevelTask, this, true)
        // An unfinished task sends the user back to the home page
        findViewById<ImageView>(ViewIds.stateImage).setOnClickListener {
            if (!checked) {
                val intent = Intent(
                    context, MainActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("pushData", "home")
                context.startActivity(intent)
            }
        }
    }

    /**
     * Although declared after init, this flag is read only when a click happens, which is after
     * construction has finished.
     */
    private var checked = false
    /**
     * Updates the flag and the state icon together, so what is shown always matches what a click
     * will do.
     */
    fun setChecked(b: Boolean) {
        checked = b
        findViewById<ImageView>(ViewIds.stateImage).setImageResource(
            if (b) DrawableIds.levelTaskChecked else DrawableIds.levelTaskUnchecked
        )
    }

    var levelTaskListener: LevelTaskListener? = null
    /**
     * Any caller can re-bind the row; the checked state goes through setChecked so the click
     * behavior follows it.
     */
    fun bind(@DrawableRes drawableRes: Int, title: String, desc: String, checked: Boolean) {
        findViewById<ImageView>(ViewIds.taskIcon).setImageResource(drawableRes)
        findViewById<TextView>(ViewIds.titleText).text = title
        findViewById<TextView>(ViewIds.descText).text = desc
        setChecked(checked)
    }

    interface LevelTaskListener {

    }


}

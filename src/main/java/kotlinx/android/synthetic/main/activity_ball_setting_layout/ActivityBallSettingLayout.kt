/*
 * Extension properties for the views of activity_ball_setting_layout, meaningful only on an
 * activity that shows that layout; each read is a fresh findViewById and nothing is cached.
 */
package kotlinx.android.synthetic.main.activity_ball_setting_layout

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_ball_setting_layout, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.corner_view: View
    get() = findViewById<View>(R.id.corner_view)

val Activity.card_view: View
    get() = findViewById<View>(R.id.card_view)

val Activity.basket_view: View
    get() = findViewById<View>(R.id.basket_view)

val Activity.rank_view: View
    get() = findViewById<View>(R.id.rank_view)

val Activity.alert_attention_view: View
    get() = findViewById<View>(R.id.alert_attention_view)

/**
 * The result is cast to RadioGroup, so the view with this id must be a RadioGroup or a subclass
 * for the read to succeed.
 */
val Activity.language_radio_group: RadioGroup
    get() = findViewById<RadioGroup>(R.id.language_radio_group)

val Activity.save_textView: TextView
    get() = findViewById<TextView>(R.id.save_textView)

val Activity.setting_title_tv: TextView
    get() = findViewById<TextView>(R.id.setting_title_tv)

/**
 * back_view is also declared in the activity_match_collection_layout package, so importing both
 * packages into one file makes the name ambiguous.
 */
val Activity.back_view: View
    get() = findViewById<View>(R.id.back_view)

/**
 * Typed as MultipleLayout, so callers reach its own methods without a cast.
 */
val Activity.mineMultipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.mineMultipleLayout)

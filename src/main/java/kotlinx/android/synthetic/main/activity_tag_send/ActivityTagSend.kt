/*
 * Extension properties give typed access to the views of layout activity_tag_send on any Activity.
 * None keeps a reference: each read calls findViewById again, so a property resolves only after
 * this layout is the activity's content, and repeated reads repeat the search. Most are declared
 * as plain View, so callers must cast to reach widget methods, while the typed ones expose their
 * widget API directly.
 */
package kotlinx.android.synthetic.main.activity_tag_send

import android.app.Activity
import android.view.View
import android.widget.Chronometer
import android.widget.EditText
import android.widget.TextView
import com.jalroLia.serveros.widget.EmojiLayout
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_tag_send, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.etContent: EditText
    get() = findViewById<EditText>(R.id.etContent)

val Activity.btnVoice: TextView
    get() = findViewById<TextView>(R.id.btnVoice)

val Activity.fg_emoji: View
    get() = findViewById<View>(R.id.fg_emoji)

/**
 * This status view is bound to the id multipleStatusView, not the multipleLayout id that other
 * layout packages use, so code written against those screens cannot use that name here.
 */
val Activity.multipleStatusView: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleStatusView)

val Activity.ivVoice: View
    get() = findViewById<View>(R.id.ivVoice)

val Activity.ivExp: View
    get() = findViewById<View>(R.id.ivExp)

val Activity.ivPlus: View
    get() = findViewById<View>(R.id.ivPlus)

val Activity.emojiLayout: EmojiLayout
    get() = findViewById<EmojiLayout>(R.id.emojiLayout)

val Activity.spaceView: View
    get() = findViewById<View>(R.id.spaceView)

val Activity.chronometer: Chronometer
    get() = findViewById<Chronometer>(R.id.chronometer)

val Activity.llMore: View
    get() = findViewById<View>(R.id.llMore)

val Activity.rl_recording: View
    get() = findViewById<View>(R.id.rl_recording)

val Activity.tv_hint: TextView
    get() = findViewById<TextView>(R.id.tv_hint)

val Activity.tvRight: TextView
    get() = findViewById<TextView>(R.id.tvRight)

val Activity.tvSend: View
    get() = findViewById<View>(R.id.tvSend)

val Activity.tvInfo: TextView
    get() = findViewById<TextView>(R.id.tvInfo)

val Activity.tv_name: TextView
    get() = findViewById<TextView>(R.id.tv_name)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

/**
 * itemMore1 to itemMore3 are three distinct ids, and each is looked up on its own.
 */
val Activity.itemMore1: View
    get() = findViewById<View>(R.id.itemMore1)

val Activity.itemMore2: View
    get() = findViewById<View>(R.id.itemMore2)

val Activity.itemMore3: View
    get() = findViewById<View>(R.id.itemMore3)

/*
 * View lookups for activity_news_details, one extension property per id, each calling findViewById
 * on the activity at every access, with nothing cached.
 */
package kotlinx.android.synthetic.main.activity_news_details

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_news_details, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.ll_like: View
    get() = findViewById<View>(R.id.ll_like)

/**
 * Typed as TextView, so the view at this id must be a TextView or a subclass when read.
 */
val Activity.tv_like_count: TextView
    get() = findViewById<TextView>(R.id.tv_like_count)

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerView)

val Activity.tv_comment_count: TextView
    get() = findViewById<TextView>(R.id.tv_comment_count)

val Activity.ll_comment: View
    get() = findViewById<View>(R.id.ll_comment)

/**
 * tv_send and et_comment match the names and ids in the activity_comment_list package, so either
 * import reaches the same ids, but both cannot be imported into one file without ambiguity.
 */
val Activity.tv_send: TextView
    get() = findViewById<TextView>(R.id.tv_send)

val Activity.view_keyboard: View
    get() = findViewById<View>(R.id.view_keyboard)

val Activity.rl_back: View
    get() = findViewById<View>(R.id.rl_back)

val Activity.et_comment: EditText
    get() = findViewById<EditText>(R.id.et_comment)

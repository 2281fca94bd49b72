/*
 * Shortcuts to the activity_fans views as extensions on Activity, each read looking the view up
 * again by id; they reach these views only while that layout is the content.
 */
package kotlinx.android.synthetic.main.activity_fans

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalroLia.serveros.widget.TransLayout
import org.lorletix.cytrituu.R

// Views of layout activity_fans, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.transLayout: TransLayout
    get() = findViewById<TransLayout>(R.id.transLayout)

/**
 * etContent and ivClear also exist in the activity_forward package, so only one of the two
 * packages can be imported where these names are used.
 */
val Activity.etContent: EditText
    get() = findViewById<EditText>(R.id.etContent)

val Activity.tvTabFirst: TextView
    get() = findViewById<TextView>(R.id.tvTabFirst)

val Activity.tvTabSecond: TextView
    get() = findViewById<TextView>(R.id.tvTabSecond)

val Activity.swipeRefresh: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)

val Activity.ivClear: View
    get() = findViewById<View>(R.id.ivClear)

val Activity.rlBack: View
    get() = findViewById<View>(R.id.rlBack)

val Activity.tvSearchEmpty: TextView
    get() = findViewById<TextView>(R.id.tvSearchEmpty)

/**
 * Declared as RecyclerView, so callers can set its adapter and layout manager without a cast.
 */
val Activity.rvFans: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvFans)

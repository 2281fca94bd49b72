/*
 * Typed view shortcuts for activity_forward, as extensions on any Activity, that repeat
 * findViewById on every read.
 */
package kotlinx.android.synthetic.main.activity_forward

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_forward, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.tvForwardMultiple: TextView
    get() = findViewById<TextView>(R.id.tvForwardMultiple)

val Activity.etContent: EditText
    get() = findViewById<EditText>(R.id.etContent)

val Activity.tvEmpty: TextView
    get() = findViewById<TextView>(R.id.tvEmpty)

/**
 * recyclerView is declared in several of these layout packages, all with R.id.recyclerView, so any
 * of them finds the view with that id in the current content.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerView)

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.ivClear: View
    get() = findViewById<View>(R.id.ivClear)

/**
 * Declared as a plain View, so only View members are available without a cast.
 */
val Activity.ivClose: View
    get() = findViewById<View>(R.id.ivClose)

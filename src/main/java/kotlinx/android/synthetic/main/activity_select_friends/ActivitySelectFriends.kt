/*
 * Typed extension properties expose the views of layout activity_select_friends on any Activity,
 * and each read repeats the id lookup. Names such as multipleLayout and ivBack also exist in
 * sibling layout packages and resolve through the same R.id values, so the package a caller
 * imports decides which extension it uses.
 */
package kotlinx.android.synthetic.main.activity_select_friends

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_select_friends, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.tvCreate: TextView
    get() = findViewById<TextView>(R.id.tvCreate)

/**
 * Typed as EditText so callers can read and set the entered text directly.
 */
val Activity.etContent: EditText
    get() = findViewById<EditText>(R.id.etContent)

val Activity.tvEmpty: TextView
    get() = findViewById<TextView>(R.id.tvEmpty)

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.rvSelected: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvSelected)

val Activity.rvContact: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvContact)

val Activity.ivClear: View
    get() = findViewById<View>(R.id.ivClear)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

val Activity.rl_top: View
    get() = findViewById<View>(R.id.rl_top)

val Activity.commonTitle: TextView
    get() = findViewById<TextView>(R.id.commonTitle)

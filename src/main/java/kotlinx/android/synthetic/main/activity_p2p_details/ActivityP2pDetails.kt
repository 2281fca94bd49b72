/*
 * Extension properties give typed access to the views of layout activity_p2p_details. Each read
 * runs findViewById again on the activity and keeps no reference, so the views are found only
 * after this layout is the activity's content view.
 */
package kotlinx.android.synthetic.main.activity_p2p_details

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_p2p_details, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.tob: View
    get() = findViewById<View>(R.id.tob)

val Activity.isDisturb: View
    get() = findViewById<View>(R.id.isDisturb)

val Activity.filterPersonT: View
    get() = findViewById<View>(R.id.filterPersonT)

val Activity.toggleAutoClean: View
    get() = findViewById<View>(R.id.toggleAutoClean)

/**
 * Typed as RecyclerView, so callers can attach an adapter and layout manager without a cast.
 */
val Activity.rvUser: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvUser)

val Activity.back: View
    get() = findViewById<View>(R.id.back)

val Activity.layoutDelChat: View
    get() = findViewById<View>(R.id.layoutDelChat)

val Activity.layoutHistorySearch: View
    get() = findViewById<View>(R.id.layoutHistorySearch)

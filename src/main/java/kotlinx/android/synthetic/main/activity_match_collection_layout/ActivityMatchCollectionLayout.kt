package kotlinx.android.synthetic.main.activity_match_collection_layout

import android.app.Activity
import android.view.View
import org.lorletix.cytrituu.R

// Views of layout activity_match_collection_layout, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.mMatchListView: View
    get() = findViewById<View>(R.id.mMatchListView)

val Activity.back_view: View
    get() = findViewById<View>(R.id.back_view)

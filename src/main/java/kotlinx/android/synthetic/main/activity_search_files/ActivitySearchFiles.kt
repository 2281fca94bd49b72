package kotlinx.android.synthetic.main.activity_search_files

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_search_files, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.rv_file: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_file)

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.tv_title: TextView
    get() = findViewById<TextView>(R.id.tv_title)

val Activity.v_iv: View
    get() = findViewById<View>(R.id.v_iv)

val Activity.rvLayout: View
    get() = findViewById<View>(R.id.rvLayout)

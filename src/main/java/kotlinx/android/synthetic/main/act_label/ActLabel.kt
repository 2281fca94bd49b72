package kotlinx.android.synthetic.main.act_label

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.LabelSortView
import org.lorletix.cytrituu.R

// Views of layout act_label, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.labelView: LabelSortView
    get() = findViewById<LabelSortView>(R.id.labelView)

val Activity.recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerView)

package kotlinx.android.synthetic.main.activity_edit_collection_txt

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_edit_collection_txt, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.textContent: EditText
    get() = findViewById<EditText>(R.id.textContent)

val Activity.tvSave: TextView
    get() = findViewById<TextView>(R.id.tvSave)

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

package kotlinx.android.synthetic.main.activity_comment_list

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R

// Views of layout activity_comment_list, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.tv_title: TextView
    get() = findViewById<TextView>(R.id.tv_title)

val Activity.commentListView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.commentListView)

val Activity.et_comment: EditText
    get() = findViewById<EditText>(R.id.et_comment)

val Activity.ll_close: View
    get() = findViewById<View>(R.id.ll_close)

val Activity.tv_send: TextView
    get() = findViewById<TextView>(R.id.tv_send)

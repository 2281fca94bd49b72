package kotlinx.android.synthetic.main.activity_scan_group_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_scan_group_details, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

val Activity.tv_join_group: View
    get() = findViewById<View>(R.id.tv_join_group)

val Activity.iv_group_avatar: ImageView
    get() = findViewById<ImageView>(R.id.iv_group_avatar)

val Activity.tv_group_name: TextView
    get() = findViewById<TextView>(R.id.tv_group_name)

package kotlinx.android.synthetic.main.activity_user_qr_code

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout activity_user_qr_code, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.multipleLayout: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.multipleLayout)

val Activity.tvAccount: TextView
    get() = findViewById<TextView>(R.id.tvAccount)

val Activity.nickName: TextView
    get() = findViewById<TextView>(R.id.nickName)

val Activity.ivQrCode: ImageView
    get() = findViewById<ImageView>(R.id.ivQrCode)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

val Activity.llDownload: View
    get() = findViewById<View>(R.id.llDownload)

package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jalroLia.serveros.widget.X5WebView
import org.lorletix.cytrituu.R

// Views of layout activity_web, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.x5WebView: X5WebView
    get() = findViewById<X5WebView>(R.id.x5WebView)

val Activity.ivBack: View
    get() = findViewById<View>(R.id.ivBack)

val Activity.tvTitle: TextView
    get() = findViewById<TextView>(R.id.tvTitle)

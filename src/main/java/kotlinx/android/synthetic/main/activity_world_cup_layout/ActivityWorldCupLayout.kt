package kotlinx.android.synthetic.main.activity_world_cup_layout

import android.app.Activity
import com.jalroLia.serveros.widget.x5webview.WorldCupLoadWebView
import org.lorletix.cytrituu.R

// Views of layout activity_world_cup_layout, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.world_cup_webView: WorldCupLoadWebView
    get() = findViewById<WorldCupLoadWebView>(R.id.world_cup_webView)

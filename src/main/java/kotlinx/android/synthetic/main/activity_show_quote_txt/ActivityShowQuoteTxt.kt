package kotlinx.android.synthetic.main.activity_show_quote_txt

import android.app.Activity
import android.view.View
import com.jalroLia.serveros.widget.EmojiTextView
import org.lorletix.cytrituu.R

// Views of layout activity_show_quote_txt, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.tvContent: EmojiTextView
    get() = findViewById<EmojiTextView>(R.id.tvContent)

val Activity.iv_close: View
    get() = findViewById<View>(R.id.iv_close)

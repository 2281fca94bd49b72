package kotlinx.android.synthetic.main.header_forward_new_chat

import android.app.Activity
import android.view.View
import org.lorletix.cytrituu.R

// Views of layout header_forward_new_chat, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.layoutNewChat: View
    get() = findViewById<View>(R.id.layoutNewChat)

val View.layoutNewChat: View
    get() = findViewById<View>(R.id.layoutNewChat)

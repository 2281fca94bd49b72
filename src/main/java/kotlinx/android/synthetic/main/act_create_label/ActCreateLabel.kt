/*
 * Typed shortcuts to the act_create_label views, declared as extensions on every Activity, so they
 * reach these views only once that layout is the activity's content.
 */
package kotlinx.android.synthetic.main.act_create_label

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.widget.LabelSelectMemberView
import com.jalroLia.serveros.widget.MultipleLayout
import org.lorletix.cytrituu.R

// Views of layout act_create_label, looked up by id on the activity (what the Kotlin Android Extensions plugin generated).

val Activity.memberLv: LabelSelectMemberView
    get() = findViewById<LabelSelectMemberView>(R.id.memberLv)

/**
 * A getter with no backing field, so every read runs findViewById again; keep the result in a
 * local when it is used often.
 */
val Activity.edtAccountName: EditText
    get() = findViewById<EditText>(R.id.edtAccountName)

/**
 * The result is cast to MultipleLayout, so the view at this id must be one or a subclass.
 */
val Activity.rlProgress: MultipleLayout
    get() = findViewById<MultipleLayout>(R.id.rlProgress)

val Activity.recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerView)

val Activity.back: View
    get() = findViewById<View>(R.id.back)

val Activity.tvToCreate: TextView
    get() = findViewById<TextView>(R.id.tvToCreate)

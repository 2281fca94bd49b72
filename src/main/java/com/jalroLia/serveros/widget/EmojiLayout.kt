package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalroLia.serveros.listener.EmojiLayoutListener
import org.lorletix.cytrituu.R

/**
 * Emoji panel under the chat input: a grid of the emoji pictures (the assets in
 * "emoji/", each standing for the code "[name]"), the user's own emoji ([ImageEmojiLayout], its
 * page shown by the key 自定义) and a delete key. A tap on an emoji reports its code and asset path,
 * one of the user's emoji is sent as a sticker; holding the delete key reports true while held and
 * false when let go.
 */
class EmojiLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: EmojiLayoutListener? = null
    private val pages = FrameLayout(context)
    private val assetNames: List<String> = try {
        context.assets.list(EmojiTextView.EMOJI_DIR)?.filter { it.endsWith(".png") }?.sorted() ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    init {
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        val grid = GridView(context).apply {
            id = R.id.gvEmoji
            numColumns = 8
            verticalSpacing = (8 * density).toInt()
            gravity = Gravity.CENTER
            adapter = EmojiAdapter()
            setOnItemClickListener { _, _, position, _ ->
                val name = assetNames[position]
                listener?.onEmojiClick(EmojiTextView.codeOf(name), EmojiTextView.EMOJI_DIR + "/" + name)
            }
        }
        pages.addView(grid)
        addView(pages, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(pageKey("表情", 0))
            addView(pageKey("自定义", 1))
            addView(View(context), LayoutParams(0, 0, 1f))
            addView(deleteKey())
        }, LayoutParams(LayoutParams.MATCH_PARENT, (40 * density).toInt()))
    }

    fun setOnEmojiListener(listener: EmojiLayoutListener?) {
        this.listener = listener
        pages.addView(ImageEmojiLayout(context, listener = listener).apply { visibility = View.GONE })
    }

    /** A key that shows the page [index] (0 the emoji grid, 1 the user's own emoji). */
    private fun pageKey(label: String, index: Int): View = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        setOnClickListener {
            for (i in 0 until pages.childCount) pages.getChildAt(i).visibility = if (i == index) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun deleteKey(): View = TextView(context).apply {
        text = "⌫"
        textSize = 20f
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> listener?.onDeleteStateChanged(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onDeleteStateChanged(false)
            }
            true
        }
    }

    private inner class EmojiAdapter : BaseAdapter() {
        override fun getCount() = assetNames.size
        override fun getItem(position: Int) = assetNames[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val size = (32 * resources.displayMetrics.density).toInt()
            val view = convertView as? ImageView ?: ImageView(context).apply {
                layoutParams = android.widget.AbsListView.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            try {
                context.assets.open(EmojiTextView.EMOJI_DIR + "/" + assetNames[position]).use {
                    view.setImageBitmap(BitmapFactory.decodeStream(it))
                }
            } catch (e: Exception) {
                view.setImageDrawable(null)
            }
            return view
        }
    }
}

/*
 * Shows a full-screen picker that lists friends (ExtUserBean) and groups (GroupDetailsBean) in one
 * RecyclerView, where the user toggles a check mark per row and can jump to a section with a side
 * letter bar. One mutable list backs everything: the adapter renders it, and the section
 * decoration reads it by position to draw letter headers. setFriend places friends ahead of
 * whatever is already loaded and setGroup appends, so loading both gives friends first, then
 * groups. Selection is written onto the item objects themselves. Hiding the view empties the list.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.user.ExtUserBean

import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.ui.binding.SideLabelListBinding
import app.util.TopSmoothScroller
import app.core.base.view.LetterItemDecoration as BaseSectionDecoration
import app.base.callback.OnTouchingLetterChangedListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LabelSelectMemberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Passed by reference to the adapter and read by index in LabelSectionDecoration; entries
     * other than ExtUserBean or GroupDetailsBean show a blank name, are never matched by the side
     * bar and have no section letter.
     */
    private val _list by lazy { mutableListOf<Any>() }
    private val adapter = MemberAdapter(context, LayoutIds.memberItem, _list)
    /**
     * The default does nothing, so confirming with items loaded before setCallback is called
     * neither hides the view nor reports anything.
     */
    private var callback: () -> Unit = {

    }

    init {
        SideLabelListBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundColor(ContextCompat.getColor(context,ColorRes.background))
        findViewById<RecyclerView>(ViewIds.memberList).adapter = adapter

        // The decoration receives this view so it can read _list by position.
        val labelSectionDecoration = LabelSectionDecoration(context,this)
        labelSectionDecoration.setTextColor(ContextCompat.getColor(context,ColorRes.divider))
        findViewById<RecyclerView>(ViewIds.memberList).addItemDecoration(labelSectionDecoration)

        // Hiding through any of these paths also clears the list, via onVisibilityChanged.
        setOnClickListener(::hideOnClick)
        findViewById<TextView>(ViewIds.cancelButton).setOnClickListener(::hideOnCancel)
        findViewById<TextView>(ViewIds.confirmButton).setOnClickListener(::onConfirmClick)

        val sideLabelBar = findViewById<SideLabelBar>(ViewIds.sideBar)
        sideLabelBar.setTextView(findViewById(ViewIds.hintText))
        sideLabelBar.setOnTouchingLetterChangedListener(object :OnTouchingLetterChangedListener{
            override fun onTouchingLetterReleased(letter: String?) {
                // Only runs when the view tree has a lifecycle owner; otherwise releasing a letter
                // does not scroll at all.
                findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Default) {
                    // short pause before scrolling once the finger is lifted
                    delay(100)
                    // The scroll has to run on Main because it touches the RecyclerView; the pause
                    // itself runs on Default.
                    launch(Dispatchers.Main){
                        if(_list.isNotEmpty()){
                            // A friend matches only when its letter equals the touched one, while
                            // a group matches when its letter contains it. The first match in list
                            // order wins, so with friends placed first, a friend under "A" is
                            // chosen before any group.
                            val member = _list.firstOrNull { friend ->
                                when(friend){
                                    is ExtUserBean -> {
                                        friend.letter == letter
                                    }

                                    is GroupDetailsBean -> {
                                        friend.letter.contains(letter.toString())
                                    }
                                    else -> {
                                        false
                                    }
                                }
                            }

                            if (member != null){
                                // indexOf relies on equals, so if equal items appear earlier in
                                // the list, the scroll lands on the first of them.
                                val position = _list.indexOf(member)
                                TopSmoothScroller(context).let { scroller->
                                    scroller.targetPosition = position
                                    findViewById<RecyclerView>(ViewIds.memberList)
                                        .layoutManager?.startSmoothScroll(scroller)
                                }
                            }
                        }
                    }
                }
            }

            override fun onTouchingLetterChanged(letter: String?) {
                // Runs on every letter change, with no delay; any exception during the lookup or
                // the scroll is swallowed by runCatching.
                runCatching {
                    val member = _list.firstOrNull { friend ->
                        when(friend){
                            is ExtUserBean -> {
                                friend.letter == letter
                            }

                            is GroupDetailsBean -> {
                                friend.letter.contains(letter.toString())
                            }
                            else -> {
                                false
                            }
                        }
                    }

                    if (member != null){
                        val position = _list.indexOf(member)
                        TopSmoothScroller(context).let { scroller->
                            scroller.targetPosition = position
                            findViewById<RecyclerView>(ViewIds.memberList)
                                .layoutManager?.startSmoothScroll(scroller)
                        }
                    }
                }
            }
        })
    }

    private fun hideOnClick(view: View){
        this.visibility = GONE
    }

    private fun hideOnCancel(view: View){
        this.visibility = GONE
    }

    private fun onConfirmClick(view: View){
        // With an empty list, confirm only hides the view; otherwise it calls the callback and
        // leaves visibility to the caller.
        if(_list.size > 0){
            callback()
        }else{
            this.visibility = GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The framework also calls this when an ancestor's visibility changes, so a parent
        // becoming GONE clears the list too.
        if(visibility == View.GONE){
            _list.clear()
            adapter.notifyDataSetChanged()
        }
    }

    fun setCallback(callback: () -> Unit){
        this.callback = callback
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFriend(list:List<Any>){
        // Inserting at 0 keeps friends ahead of earlier entries: with [g1, g2] loaded,
        // setFriend([f1]) gives [f1, g1, g2].
        if(_list.size == 0){
            _list.addAll(list)
        }else{
            _list.addAll(0,list)
        }
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setGroup(list:List<Any>){
        _list.addAll(list)
        // The refresh is skipped only when both the list and the input are empty.
        if(_list.size > 0){
            adapter.notifyDataSetChanged()
        }
    }

    private class MemberAdapter(context: Context?, layoutId: Int, items: MutableList<Any>?): BaseItemAdapter<Any?>(context, layoutId, items) {
        override fun convert(holder: BaseViewHolder?, item: Any?) {
            // The mark is shown when an item is either selected here or already checked, so
            // checked items always appear ticked.
            holder?.getView(ViewIds.checkMark)?.let { checkMark->
                checkMark.isSelected = when(item){
                    is ExtUserBean -> {
                        item.isSelected || item.isChecked()
                    }
                    is GroupDetailsBean -> {
                        item.isSelected || item.isChecked
                    }
                    else -> {
                        false
                    }
                }
            }

            holder
                ?.getTextView(ViewIds.nameText)
                ?.text = when(item){
                is ExtUserBean -> {
                    // Shows the remark when it has text and otherwise falls back to the nickname.
                    if(item.remark.isNullOrEmpty()) item.nickname else item.remark
                        ?: item.nickname
                }
                is GroupDetailsBean -> {
                    item.groupname
                }
                else -> {
                    ""
                }
            }

            holder?.getImageView(ViewIds.avatarImage)?.let {
                // Anything that is not an ExtUserBean, groups and unknown items alike, gets the
                // group placeholder; unknown items load an empty source and so show that
                // placeholder.
                Glide.with(AppConfig.appContext)
                    .load(if(item is ExtUserBean) { item.avatar } else if (item is GroupDetailsBean){ item.avatar } else { "" })
                    .placeholder(if(item is ExtUserBean) DrawableIds.defaultUserAvatar else DrawableIds.defaultGroupAvatar)
                    .error(if(item is ExtUserBean) DrawableIds.defaultUserAvatar else DrawableIds.defaultGroupAvatar)
                    .transform(CircleCrop())
                    .into(it)
            }

            // The listener is rebound on every bind so it captures the item currently in this row.
            holder?.itemView?.setOnClickListener { view ->
                this.onItemClick(item, holder, view)
            }
        }

        private fun onItemClick(item: Any?, holder: BaseViewHolder?, view: View?) {
            // Checked items are locked, and taps on them change nothing. Otherwise isSelected
            // flips and the row's mark is updated in place, without notifying the adapter.
            when(item){
                is ExtUserBean -> {
                    if(!item.isChecked()){
                        item.isSelected = !item.isSelected
                        holder?.getView(ViewIds.checkMark)?.isSelected = item.isSelected
                    }
                }

                is GroupDetailsBean -> {
                    if(!item.isChecked){
                        item.isSelected = !item.isSelected
                        holder?.getView(ViewIds.checkMark)?.isSelected = item.isSelected
                    }
                }
            }
        }
    }

    private class LabelSectionDecoration(
        context: Context?,
        private val view: LabelSelectMemberView): BaseSectionDecoration(context) {
        override fun getLetter(position: Int): String? {
            // Returns null for unknown item types and for positions outside the list, so those
            // rows get no letter.
            var letter: String? = null
            try {
                when(val item = view._list[position]){
                    is ExtUserBean -> {
                        letter = item.letter
                    }
                    is GroupDetailsBean -> {
                        letter = item.letter
                    }
                }
            } catch (e: Exception) {
                // no section letter for a position outside the list
            }
            return letter
        }
    }
}

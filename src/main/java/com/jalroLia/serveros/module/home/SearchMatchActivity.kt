/*
 * Runs a match search screen: on start it fetches hot keywords and reloads the saved search
 * history, then a search fills three result pages that are shown under tabs. The IME search
 * action, or a tap on a hot keyword or history tag, puts text into etContent and calls
 * loadData(0), which requests match_search and either hands the result to the three page views or
 * shows an empty-result message. historySet is the shared history state between the editor,
 * preferences and the history flow layout. Most changes to it go through saveHistory, which writes
 * preferences and can rebuild the tags through refreshHistoryViews.
 */
package com.jalroLia.serveros.module.home

import android.content.Context
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.event.IndexHolder
import app.util.CommonUtils
import app.util.PrefsUtil
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.HotKeyData
import com.jalroLia.serveros.entity.SearchAllBallData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.other.NativeCheckAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomFlowTables
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.searchMatch.SearchAllMatchView
import com.jalroLia.serveros.widget.searchMatch.SearchAnchorView
import com.jalroLia.serveros.widget.searchMatch.SearchLivingView
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.net.URLEncoder

class SearchMatchActivity : BaseAct() {
    /**
     * Holds the hot keywords from the last hot_key response, in the same order as the children of
     * flowHotKey, so a child position indexes straight into it.
     */
    var historyList: List<String>? = null
    /**
     * mutableSetOf keeps insertion order and drops duplicates, so searching "a", "b", then "a"
     * again keeps the history as [a, b]. Entries are never reordered.
     */
    val historySet: MutableSet<String> = mutableSetOf()

    /**
     * Filled lazily by findViewCached, and keyed by view id.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_match
    }

    override fun initListeners() {
        // EventBus throws if the same subscriber registers twice, so this method must run once per
        // instance. The onDestroy unregister balances it.
        EventBus.getDefault().register(this)
        // The adapter reads views, so initViews must have assigned it before the pager asks for a
        // count.
        findViewCached<ViewPager>(R.id.viewPager).adapter = SearchResultPagerAdapter()
        // The three tab labels follow the order of views, so tab index n and page index n show the
        // same result list.
        for (tabName in arrayOf("全部", "主播", getString(R.string.string_living))) {
            findViewCached<TabLayout>(R.id.tabLayout).addTab(
                findViewCached<TabLayout>(
                    R.id.tabLayout
                ).newTab().setText(tabName)
            )
        }
        // History is loaded asynchronously, while the hot keyword request (type 1) starts right
        // away. The two do not depend on each other.
        loadCachedHistory()
        loadData(1)
    }

    override fun initData() {
        findViewCached<TextView>(R.id.tvCancel).setOnClickListener { onClearClick(it) }

        findViewCached<EditText>(R.id.etContent).setOnEditorActionListener { textView, i, keyEvent ->
            onSearchEditorAction(
                textView,
                i,
                keyEvent
            )
        }

        // The pager listener and the tab listener below keep the two in step in both directions. A
        // null tab falls back to page 0.
        findViewCached<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                findViewCached<TabLayout>(R.id.tabLayout).getTabAt(index)?.select()
            }
        })

        findViewCached<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                findViewCached<ViewPager>(R.id.viewPager).currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}

        })

        // A tap on a hot keyword gives its child position, which onHistoryItemClick resolves
        // through historyList.
        findViewCached<CustomFlowTables>(R.id.flowHotKey).setOnItemClickListener { parent, position ->
            onHistoryItemClick(
                parent,
                position
            )
        }

        findViewCached<ImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
        findViewCached<ImageView>(R.id.ivDeleteHistory).setOnClickListener { onSearchExpandClick(it) }
        findViewCached<TextView>(R.id.tvClearAll).setOnClickListener { onClearAllHistoryClick(it) }
        findViewCached<TextView>(R.id.tvDone).setOnClickListener { onHistoryToggleClick(it) }
        // History tags carry their text in View.tag, so onHotTagClick reads the tag rather than a
        // list index.
        findViewCached<CustomFlowTables>(R.id.flowHistory).setOnItemClickListener { parent, position ->
            onHotTagClick(
                parent,
                position
            )
        }
    }

    override fun initViews() {
        // The order of these three views fixes which one loadData casts at each index: all
        // results, then anchors, then live items.
        views = arrayOf(
            SearchAllMatchView(this),
            SearchAnchorView(this),
            SearchLivingView(this)
        )
    }

    lateinit var views: Array<View>

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onClearClick(view: View) {
        // With empty text the activity finishes. Otherwise the screen returns to the default
        // panel, and the tabs and empty message are hidden.
        val trim = findViewCached<EditText>(R.id.etContent).text.toString().trim()
        if (trim.isEmpty()) {
            finish()
        }
        findViewCached<ConstraintLayout>(R.id.clSearchDefault).visibility = View.VISIBLE
        findViewCached<TextView>(R.id.tvEmpty).visibility = View.GONE
        findViewCached<TabLayout>(R.id.tabLayout).visibility = View.GONE
        findViewCached<EditText>(R.id.etContent).setText("")
    }

    /**
     * Enters edit mode: shows the edit bar and rebuilds the tags with their delete icons visible.
     * The header visibility stays as it is.
     */
    private fun onSearchExpandClick(view: View) {
        findViewCached<LinearLayout>(R.id.llEditHistory).visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
        refreshHistoryViews(true)
    }

    /**
     * Hides the whole history block first, so saveHistory is told not to refresh. The old tag
     * views stay in flowHistory until the next rebuild clears them.
     */
    private fun onClearAllHistoryClick(view: View) {
        findViewCached<LinearLayout>(R.id.llEditHistory).visibility = View.GONE
        findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.GONE
        findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.GONE
        findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
        historySet.clear()
        saveHistory(false)
    }

    /**
     * Leaves edit mode. The header visibility is set here and again by refreshHistoryViews(false),
     * and both follow whether historySet is empty.
     */
    private fun onHistoryToggleClick(view: View) {
        findViewCached<LinearLayout>(R.id.llEditHistory).visibility = View.GONE
        if (historySet.isEmpty()) {
            findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.GONE
            findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.GONE
            findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.VISIBLE
            findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.VISIBLE
            findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.VISIBLE
        }
        refreshHistoryViews(isEditMode = false)
    }

    /**
     * Returns true for the search action, so the IME treats the event as consumed even when the
     * input is rejected. Any other action returns false and falls through to the default handling.
     */
    private fun onSearchEditorAction(editText: TextView, action: Int, event: KeyEvent?): Boolean {
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            if (!CommonUtils.helper.isInputInvalid(
                    findViewCached(R.id.etContent),
                    0
                )
            ) {
                // The trimmed keyword "nettools" opens NativeCheckAct instead of searching. It is
                // not added to history.
                if ("nettools" != findViewCached<EditText>(R.id.etContent).text.toString().trim()) {
                    // The text is trimmed before storing, so "  abc " and "abc" count as the same
                    // history entry.
                    historySet.add(findViewCached<EditText>(R.id.etContent).text.toString().trim())
                    saveHistory()
                    loadData(0)
                    hideKeyboard()
                    return true
                }
                startActivity<NativeCheckAct>()
            }
            return true
        }
        return false
    }

    private fun hideKeyboard() {
        val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
        // The window token of etContent is what lets the input method manager close the keyboard
        // that belongs to this window.
        val findViewCached2: EditText = findViewCached(R.id.etContent)
        (systemService as InputMethodManager).hideSoftInputFromWindow(
            findViewCached2.windowToken,
            0
        )
    }

    /**
     * Reads the keyword at this position in historyList, records it in history, puts it in the
     * editor with the cursor at the end, then searches.
     */
    private fun onHistoryItemClick(view: View, index: Int) {
        historySet.add(historyList?.get(index).toString().trim())
        saveHistory()
        findViewCached<EditText>(R.id.etContent).setText(historyList?.get(index))
        findViewCached<EditText>(R.id.etContent).setSelection(historyList?.get(index)?.length ?: 0)
        loadData(0)
    }

    private fun onHotTagClick(view: View, index: Int) {
        // While the edit bar is visible, taps on history tags do nothing, so pressing a tag in
        // edit mode cannot start a search.
        if (findViewCached<LinearLayout>(R.id.llEditHistory).visibility == View.VISIBLE) {
            return
        }
        findViewCached<EditText>(R.id.etContent).setText(view.tag as String)
        findViewCached<EditText>(R.id.etContent).setSelection((view.tag as String).length)
        loadData(0)
    }

    /**
     * Delivered on the main thread, so the pager can be switched directly. An index outside 0..2
     * is limited by ViewPager itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeItemEvent(event: IndexHolder) {
        findViewCached<ViewPager>(R.id.viewPager).currentItem = event.index
    }

    /**
     * type 0 searches for the editor text and type 1 loads hot keywords. Any other value does
     * nothing.
     */
    fun loadData(type: Int) {
        when (type) {
            0 -> {
                findViewCached<MultipleLayout>(R.id.multipleLayout).showProgress()
                // The keyword is trimmed and then URL-encoded as UTF-8, so "real madrid" is sent
                // as keyword=real+madrid.
                OkClientHelper.get(
                    this@SearchMatchActivity,
                    "match_search?keyword=" + URLEncoder.encode(findViewCached<EditText>(R.id.etContent).text.toString()
                        .trim(), "UTF-8"), SearchAllBallData::class.java, object :
                        ObjectCallback {
                        override fun onSuccess(data: Any?) {
                            val allBallData = (data as SearchAllBallData).data
                            // Results count as found when at least one of ball, match_list or
                            // anchor_list is non-empty. A response with all three empty or null
                            // takes the empty-message path below.
                            if (allBallData != null && (!allBallData.ball.isNullOrEmpty() || !allBallData.match_list.isNullOrEmpty() || !allBallData.anchor_list.isNullOrEmpty())) {
                                findViewCached<ConstraintLayout>(R.id.clSearchDefault).visibility = View.GONE
                                // The all-results page gets the whole data object, the anchor page
                                // gets anchor_list, and the live page gets ball.
                                findViewCached<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                                (views[0] as SearchAllMatchView).setData(allBallData)
                                (views[1] as SearchAnchorView).setData(allBallData.anchor_list)
                                (views[2] as SearchLivingView).setData(allBallData.ball)
                                findViewCached<MultipleLayout>(R.id.multipleLayout).showContent()
                                return
                            }
                            findViewCached<ConstraintLayout>(R.id.clSearchDefault).visibility = View.VISIBLE
                            findViewCached<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                            findViewCached<TabLayout>(R.id.tabLayout).visibility = View.GONE
                            // The empty message is a format string that takes the trimmed keyword
                            // and is parsed as HTML. The overload that takes a flag (0) is used
                            // when isNougatOrLater is true, and the one-argument form otherwise.
                            findViewCached<TextView>(R.id.tvEmpty).text = if (isNougatOrLater()) {
                                Html.fromHtml(
                                    getString(R.string.string_search_empty_match).format(
                                        findViewCached<EditText>(
                                            R.id.etContent
                                        ).text.toString().trim()
                                    ), 0
                                )
                            } else {
                                Html.fromHtml(
                                    getString(R.string.string_search_empty_match).format(
                                        findViewCached<EditText>(
                                            R.id.etContent
                                        ).text.toString().trim()
                                    )
                                )
                            }
                            findViewCached<MultipleLayout>(R.id.multipleLayout).showContent()
                        }

                        // A failed request shows the same message as an empty result, so the user
                        // cannot tell a network error from no matches.
                        override fun onError(data: Any?) {
                            findViewCached<MultipleLayout>(R.id.multipleLayout).showContent()
                            findViewCached<TabLayout>(R.id.tabLayout).visibility = View.GONE
                            findViewCached<TextView>(R.id.tvEmpty).text = if (isNougatOrLater()) {
                                Html.fromHtml(
                                    getString(R.string.string_search_empty_match).format(
                                        findViewCached<EditText>(
                                            R.id.etContent
                                        ).text.toString().trim()
                                    ), 0
                                )
                            } else {
                                Html.fromHtml(
                                    getString(R.string.string_search_empty_match).format(
                                        findViewCached<EditText>(
                                            R.id.etContent
                                        ).text.toString().trim()
                                    )
                                )
                            }
                            findViewCached<ConstraintLayout>(R.id.clSearchDefault).visibility = View.VISIBLE
                            findViewCached<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                        }
                    }
                )
            }

            1 -> OkClientHelper.get(
                this@SearchMatchActivity,
                "hot_key",
                HotKeyData::class.java,
                object : ObjectCallback {
                    override fun onSuccess(result: Any?) {
                        val hotKeyData = result as HotKeyData
                        // Old chips are removed before adding new ones, so the child positions
                        // keep matching the new historyList.
                        findViewCached<CustomFlowTables>(R.id.flowHotKey).removeAllViews()
                        historyList = hotKeyData.data
                        historyList?.let {
                            for (item in it) {
                                val hotKey: View = View.inflate(this@SearchMatchActivity, R.layout.item_hot_key, null)
                                (hotKey.findViewById<View>(R.id.tvTag) as TextView).text = item
                                findViewCached<CustomFlowTables>(R.id.flowHotKey).addView(hotKey)
                            }
                        }
                    }

                    // On failure the hot keyword area is left as it was.
                    override fun onError(data: Any?) {}
                }
            )
        }
    }

    /**
     * Works even if the user searches before it finishes: entries added meanwhile are merged with
     * the loaded ones.
     */
    private fun loadCachedHistory() {
        // Prefs are read off the main thread; the set and view changes are posted back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val cached = PrefsUtil.getString(this@SearchMatchActivity, "search_tag", "")
            // Nothing is parsed when the stored value is null or empty. saveHistory writes an
            // empty string for an empty set.
            if (cached != null && cached.isNotEmpty()) {
                val loaded = JSON.parseArray(cached, String::class.java)
                launch(Dispatchers.Main) {
                    // If historySet already has entries, a search happened before the load
                    // finished. The merged set is saved again so the preferences hold both, for
                    // example loaded [x] plus typed [y] gives [y, x].
                    val addedBeforeLoad = historySet.isNotEmpty()
                    historySet.addAll(loaded)
                    if (addedBeforeLoad) {
                        saveHistory(false)
                    }
                    if (historySet.isNotEmpty()) {
                        findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.VISIBLE
                        findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.VISIBLE
                        findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.VISIBLE
                        refreshHistoryViews()
                    }
                }
            }
        }
    }

    /**
     * Removes only this tag's view rather than rebuilding the flow, so the other tags keep their
     * edit-mode delete icons.
     */
    private fun onHistoryTagRemoveClick(tag: String, parent: View, view: View) {
        historySet.remove(tag)
        saveHistory(update = false)
        findViewCached<CustomFlowTables>(R.id.flowHistory).removeView(parent)
    }

    /**
     * Each call writes the whole set again as a JSON array. Pass update = false when the caller
     * has already adjusted the history views itself.
     */
    fun saveHistory(update: Boolean = true) {
        if (historySet.isEmpty()) {
            PrefsUtil.putString(this@SearchMatchActivity, "search_tag", "")
        } else {
            PrefsUtil.putString(this@SearchMatchActivity, "search_tag", JSON.toJSONString(historySet))
        }
        if (update) {
            refreshHistoryViews()
        }
    }

    /**
     * With isEditMode false, the header, flow and delete button are shown or hidden by whether the
     * set is empty. In edit mode their visibility is left unchanged. The tags are always rebuilt
     * from historySet in set order.
     */
    fun refreshHistoryViews(isEditMode: Boolean = false) {
        if (!isEditMode) {
            if (historySet.isEmpty()) {
                findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.GONE
                findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.GONE
                findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
            } else {
                findViewCached<TextView>(R.id.tvHistoryTitle).visibility = View.VISIBLE
                findViewCached<CustomFlowTables>(R.id.flowHistory).visibility = View.VISIBLE
                findViewCached<ImageView>(R.id.ivDeleteHistory).visibility = View.VISIBLE
            }
        }
        findViewCached<CustomFlowTables>(R.id.flowHistory).removeAllViews()
        for (item in historySet) {
            val hotTag = View.inflate(this@SearchMatchActivity, R.layout.item_search_history, null)
            // onHotTagClick reads this tag as a String, so every history view must carry its text
            // here.
            hotTag.tag = item
            hotTag.findViewById<TextView>(R.id.tvTag).text = item
            if (isEditMode) {
                // Delete icons are only made visible in edit mode. Their click listener is
                // attached in both modes.
                hotTag.findViewById<View>(R.id.ivDelete).visibility = View.VISIBLE
            }
            // The listener captures both the text and the inflated view, so removing the tag also
            // removes exactly this child.
            hotTag.findViewById<View>(R.id.ivDelete).setOnClickListener { view ->
                onHistoryTagRemoveClick(
                    item,
                    hotTag,
                    view
                )
            }
            findViewCached<CustomFlowTables>(R.id.flowHistory).addView(hotTag)
            findViewCached<CustomFlowTables>(R.id.flowHistory).childCount
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initListeners, so the bus does not keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    // Looks a view up by id once and keeps it for later calls.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // An id that is not found is not cached, so it is looked up again on the next call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Serves the three prebuilt result views and adds or removes them from the container on
     * demand. It never inflates or recreates them.
     */
    inner class SearchResultPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, any: Any): Boolean {
            // The key object returned by instantiateItem is the view itself, so a simple equality
            // check is enough.
            return view == any
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            // ViewPager may call destroyItem for a page and later instantiateItem again, so each
            // view is detached before it is added back.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }
}

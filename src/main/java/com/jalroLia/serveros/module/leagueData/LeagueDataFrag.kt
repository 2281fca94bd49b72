/*
 * Shows league data as a row of custom tabs, each backed by a lazily created child fragment. The
 * league list is fetched from the server, stored in allTabList and turned into tabs; selecting a
 * tab shows that position's child fragment, building it from the matching list entry, and hides
 * the previous one. Child fragments are tracked in fragCache, which evicts the least recently used
 * beyond five and removes it from the child fragment manager. refresh forwards to every cached
 * child.
 */
package com.jalroLia.serveros.module.leagueData

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import app.base.ColorRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.LazyBaseFragment
import app.base.listener.MatchListener
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.entity.league.LeagueTabData
import com.jalroLia.serveros.entity.score.SelectionBase
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import org.jetbrains.anko.textColor

class LeagueDataFrag: LazyBaseFragment(), MatchListener {

    /**
     * Holds the tab entries in tab order, so a tab position indexes the matching league entry.
     */
    private val allTabList: MutableList<SelectionBase> by lazy{ arrayListOf() }
    /**
     * The child fragment currently shown, hidden when another tab is selected.
     */
    var childFrag: LeagueChildFrag? = null


    // Access-ordered cache of at most five child fragments; the least recently used one is removed
    private val fragCache = object : LinkedHashMap<Int, LeagueChildFrag>(8, 0.75f, true) {
        // Runs after each put. With positions 0 to 4 cached and 5 added, size becomes 6, so the
        // least recently read or written entry is removed at once and its fragment leaves the
        // manager.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, LeagueChildFrag>?): Boolean {
            val shouldRemove = size > 5
            if (shouldRemove && eldest != null) {
                childFragmentManager.beginTransaction()
                    .remove(eldest.value)
                    .commitNow()
            }
            return shouldRemove
        }
    }

    override fun getLayoutId() = LayoutIds.fragLeagueData

    override fun initView() {
        loadLeagues(0)
    }

    override fun initData() {
        // Retry from the offline state repeats the same load as initView.
        requireView().findViewById<MultipleLayout>(ViewIds.multipleLayout).getOffLineBtn()?.setOnClickListener {
            loadLeagues(0)
        }
        requireView().findViewById<TabLayout>(ViewIds.tabCate).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {  }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or position skips the fragment switch but still restyles the tab.
                tab?.position?.let { showChildFragment(it) }
                updateTabStyle(tab, true)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, false)
            }
        })
    }

    override fun initListener() {  }

    private fun updateTabStyle(tab: TabLayout.Tab?, selected: Boolean) {
        // Works only on tabs whose custom view comes from addTabs; tabs without one are left
        // unstyled.
        val customView = tab?.customView
        val tvName = customView?.findViewById<TextView>(ViewIds.tvTabName)
        val tvLine = customView?.findViewById<View>(ViewIds.tabIndicator)
        if (tvName != null) {
            tvName.textColor = resources.getColor(if (selected) ColorRes.tabTextSelected else ColorRes.tabTextNormal)
        }
        tvLine?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
    private fun showChildFragment(position: Int) {
        try {
            // Guards against selections arriving before allTabList holds the entries.
            if(position<0||position>=allTabList.size) return
            // The tag ties a fragment to its position, e.g. position 3 gives "frag_league3", so a
            // fragment still in the manager is found and reused.
            val targetTag = "frag_league$position"
            val transaction = childFragmentManager.beginTransaction()
            val targetFrag = (childFragmentManager.findFragmentByTag(targetTag) as? LeagueChildFrag)?.also { frag ->
                if(fragCache[position] == null) {
                   fragCache[position] = frag
                }
                transaction.show(frag)
            } ?: run {
                LeagueChildFrag().apply {
                    // The arguments carry this position's league id, short name and type for the
                    // child.
                    val base = allTabList[position]
                    arguments = Bundle().apply {
                        putLong("league_id",base.league_id)
                        putString("gb_short",base.gb_short)
                        putInt("type",base.type)
                    }
                    fragCache[position] = this
                }.also { frag ->
                    transaction.add(ViewIds.fragContainer, frag, targetTag)
                }
            }
            // Hides the previous child unless it is the one being shown.
            childFrag?.takeIf { it != targetFrag }?.let { transaction.hide(it) }
            transaction.commit()
            childFrag = targetFrag
        } catch (e: Exception) {
            Log.e("FragmentCheck", "Error in checkFragment", e)
        }
    }


    private fun addTabs(list: List<SelectionBase>){
        list.forEachIndexed { index, base ->
            val view = View.inflate(context, LayoutIds.itemLeagueTab, null)
            val tv = view.findViewById<TextView>(ViewIds.tvTabName)
            tv.text = base.gb_short
            // Only index 0 starts styled as selected, matching the first tab being selected when
            // added to an empty TabLayout.
            tv.textColor = resources.getColor(if (index == 0) ColorRes.tabTextSelected else ColorRes.tabTextNormal)
            val line = view.findViewById<View>(ViewIds.tabIndicator)
            line.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
            val tabItem = requireView().findViewById<TabLayout>(ViewIds.tabCate).newTab()
            tabItem.customView = view
            requireView().findViewById<TabLayout>(ViewIds.tabCate)?.addTab(tabItem)
        }
    }


    override fun loadLeagues(company_id:Int){
        view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
        // Responses can arrive after the view is gone, so each callback looks the view up
        // null-safely.
        OkClientHelper.get(requireActivity(), "ranking/v2/get_league", LeagueTabData::class.java, object : ObjectCallback {
            override fun onError(obj: Any?) {
                view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showOffline()
            }
            override fun onSuccess(obj: Any?) {
                val result = obj as LeagueTabData
                // Only code 200 shows content; any other code shows the empty state and keeps the
                // current tabs.
                if(result.code==200){
                    view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    setTabList(result.data)
                }else{
                    view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showEmpty()
                }
            }
        })
    }

    override fun refresh(){
        try {
            if(view == null || isDetached || !isAdded) return
            // Only fragments still in the cache are refreshed; evicted ones were already removed.
            fragCache.forEach { _, frag -> frag.refreshIntegralView() }
        } catch (e: Exception) {
            println(e.printStackTrace())
        }
    }

    private fun setTabList(list: List<SelectionBase>?){
        try {
            // A null or empty list leaves the existing tabs and allTabList unchanged.
            if(list==null||list.isEmpty()) return
            allTabList.clear()
            // allTabList is filled before tabs are added so that a selection fired by a newly
            // added tab passes the bounds check in showChildFragment.
            allTabList.addAll(list)
            view?.findViewById<TabLayout>(ViewIds.tabCate)?.removeAllTabs()
            addTabs(list)
        }catch (e:Exception){ e.printStackTrace() }
    }

    override fun onDestroyView() {
        // Clearing the map does not remove fragments from the manager; showChildFragment finds
        // them again by tag.
        fragCache.clear()
        childFrag = null
        super.onDestroyView()
    }

}

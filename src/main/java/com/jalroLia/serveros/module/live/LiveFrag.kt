/*
 * Hosts the live match screen: four BallListView pages in a ViewPager, switched by four header
 * labels, plus a date TabLayout whose choice is pushed to every page. initView registers with
 * EventBus, selects the first tab and fetches the match list; the response's date_list builds the
 * date tabs and its match groups give the count badge. Header taps and pager swipes both end in
 * selectTab, which keeps selectedIndex, the pager position and the label styling in step. EventBus
 * events refetch on return to the foreground and forward socket scores to every page, until
 * onDestroy unregisters.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.entity.live.LiveListData
import com.jalroLia.serveros.entity.live.LiveTimeData
import com.jalroLia.serveros.entity.socket.SocketScoreBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.BallListView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.LazyBaseFragment
import app.base.callback.ObjectCallback
import app.event.ForegroundEvent
import app.event.SocketAddress
import app.util.callback.IntCallback
import com.alibaba.fastjson2.JSON
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveFrag : LazyBaseFragment(), IntCallback {
    override fun getLayoutId(): Int = LayoutIds.fragmentLive
    /**
     * The four pages are built once on first access, indexed 0 to 3; the pager adapter and every
     * loop here use this same array, so each page keeps its state across page switches.
     */
    private val lazyViews: Array<BallListView> by lazy { createViews() }
    /**
     * Index of the highlighted header tab, 0 to 3, written only by selectTab.
     */
    private var selectedIndex: Int = 0
    /**
     * Dates from the last successful fetch; while null, buildTabs does nothing.
     */
    private var dateList: ArrayList<LiveTimeData>? = null

    fun buildTabs() {
        if (dateList != null) {
            // Exactly five dates get fixed equal-width tabs; any other count, more or fewer, gets
            // a scrollable strip.
            if (dateList!!.size == 5) {
                (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).tabMode =
                    TabLayout.MODE_FIXED;
            } else {
                (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).tabMode =
                    TabLayout.MODE_SCROLLABLE;
            }
            (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).removeAllTabs()
            // Tabs are cleared first so a refetch replaces rather than appends them. Each label
            // rewrites the date's Chinese markers and shortens the weekday, e.g. date "3月5日" with
            // week "星期一" becomes "3-5\n周一".
            for (item in dateList!!) {
                (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).addTab(
                    (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).newTab()
                        .setText(item.date.replace("月", "-").replace("日", "") + "\n" + item.week.replace("星期", "周"))
                )
            }
        }
    }

    /**
     * Starts the page's first animation, moves the pager, then resets all four labels to
     * unselected, 15sp and hidden indicator before highlighting only the chosen one. Changing
     * currentItem fires onPageSelected, which re-enters here with the same index; the pager is
     * already on that page then, so it does not loop.
     */
    fun selectTab(index: Int) {
        getViews()[index].startFirstAnimated()
        (requireView().findViewById(ViewIds.viewPager) as ViewPager).currentItem = index
        selectedIndex = index

        (requireView().findViewById(ViewIds.tvTabFirst) as TextView).isSelected = false
        (requireView().findViewById(ViewIds.tvTabSecond) as TextView).isSelected = false
        (requireView().findViewById(ViewIds.tvTabThird) as TextView).isSelected = false
        (requireView().findViewById(ViewIds.tvTabFourth) as TextView).isSelected = false

        (requireView().findViewById(ViewIds.tvTabFirst) as TextView).textSize = 15f
        (requireView().findViewById(ViewIds.tvTabThird) as TextView).textSize = 15f
        (requireView().findViewById(ViewIds.tvTabFourth) as TextView).textSize = 15f
        (requireView().findViewById(ViewIds.tvTabSecond) as TextView).textSize = 15f

        requireView().findViewById<View>(ViewIds.indicatorFirst).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.indicatorSecond).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.indicatorThird).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.indicatorFourth).visibility = View.GONE


        // Because every label was reset above, only this branch's label ends up selected, at 17sp
        // with its indicator visible.
        when (selectedIndex) {
            0 -> {
                (requireView().findViewById(ViewIds.tvTabFirst) as TextView).isSelected = true
                (requireView().findViewById(ViewIds.tvTabFirst) as TextView).textSize = 17f
                requireView().findViewById<View>(ViewIds.indicatorFirst).visibility = View.VISIBLE
            }

            1 -> {
                (requireView().findViewById(ViewIds.tvTabSecond) as TextView).isSelected = true
                (requireView().findViewById(ViewIds.tvTabSecond) as TextView).textSize = 17f
                requireView().findViewById<View>(ViewIds.indicatorSecond).visibility = View.VISIBLE
            }

            2 -> {
                (requireView().findViewById(ViewIds.tvTabThird) as TextView).isSelected = true
                (requireView().findViewById(ViewIds.tvTabThird) as TextView).textSize = 17f
                requireView().findViewById<View>(ViewIds.indicatorThird).visibility = View.VISIBLE
            }

            3 -> {
                (requireView().findViewById(ViewIds.tvTabFourth) as TextView).isSelected = true
                (requireView().findViewById(ViewIds.tvTabFourth) as TextView).textSize = 17f
                requireView().findViewById<View>(ViewIds.indicatorFourth).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the lazily built pages, so callers act on the same instances the pager shows.
     */
    fun getViews(): Array<BallListView> {
        return lazyViews
    }

    /**
     * Each page receives its own position, 0 to 3, as its index argument.
     */
    private fun createViews() = Array<BallListView>(4) { i -> BallListView(requireContext(), i) }

    override fun initView() {
        (requireView().findViewById(ViewIds.viewPager) as ViewPager).offscreenPageLimit = 3
        // Paired with unregister in onDestroy; both Subscribe handlers depend on this
        // registration.
        EventBus.getDefault().register(this)
        selectTab(0)
        loadMatchList(0)

        try {
            // The last page reports its own count through this callback, which overwrites the
            // badge set by loadMatchList and hides it when the value is zero or negative.
            getViews()[getViews().size - 1].setOtherCountCallBack {
                (requireView().findViewById(ViewIds.tvMatchCount) as TextView).text = "$it"
                (requireView().findViewById(ViewIds.tvMatchCount) as TextView).visibility =
                    if (it <= 0) View.GONE else View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Required by IntCallback; tab changes here go through selectTab instead.
     */
    override fun onSelected(index: Int) {
    }


    /**
     * Wires the header tabs to selectTab, ignoring taps on an already selected one. It also sends
     * pager swipes back to selectTab and forwards date-tab choices to every page.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        (requireView().findViewById(ViewIds.tvTabFirst) as TextView).setOnClickListener {
            if (!(requireView().findViewById(ViewIds.tvTabFirst) as TextView).isSelected) {
                selectTab(0)
            }
        }
        (requireView().findViewById(ViewIds.tvTabSecond) as TextView).setOnClickListener {
            if (!(requireView().findViewById(ViewIds.tvTabSecond) as TextView).isSelected) {
                selectTab(1)
            }
        }
        (requireView().findViewById(ViewIds.tvTabThird) as TextView).setOnClickListener {
            if (!(requireView().findViewById(ViewIds.tvTabThird) as TextView).isSelected) {
                selectTab(2)
            }
        }
        // The fourth tab takes clicks on its enclosing RelativeLayout rather than on its TextView.
        requireView().findViewById<RelativeLayout>(ViewIds.layoutTabFourth).setOnClickListener {
            if (!(requireView().findViewById(ViewIds.layoutTabFourth) as RelativeLayout).isSelected) {
                selectTab(3)
            }
        }
        (requireView().findViewById(ViewIds.viewPager) as ViewPager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

        })
        (requireView().findViewById(ViewIds.tabLayoutDate) as TabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0, the first date.
                val position = tab?.position ?: 0
                // Every page, not only the visible one, moves to the chosen date, so switching
                // pages keeps the same date.
                getViews().forEach { it1 ->
                    it1.setCurrent(position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * The adapter serves the prebuilt pages from getViews().
     */
    override fun initListener() {
        (requireView().findViewById(ViewIds.viewPager) as ViewPager).adapter = BallPagerAdapter()
    }

    /**
     * Called with 0 from initView and from backToForeground.
     */
    fun loadMatchList(index: Int) {
        if (index == 0) {
            // Only index 0 fetches anything. The tabs and count are filled from the data handed to
            // onSuccess, and onError leaves the view unchanged.
            OkClientHelper.get(activity, "get_match_lists/3", LiveListData::class.java,
                object : ObjectCallback {
                    override fun onSuccess(data: Any?) {
                        try {
                            (data as LiveListData).data?.run {
                                // dateList is replaced before buildTabs, so the date strip mirrors
                                // the newest response.
                                dateList = date_list
                                buildTabs()
                            }
                            val matchList = (data as LiveListData).data.match_list
                            // Only groups that carry a match list are counted
                            val list = matchList?.filter { item: LiveListData.LiveMatchEntity -> item.list != null }
                                ?: ArrayList<LiveListData.LiveMatchEntity>()
                            // Total matches across groups: e.g. groups holding 3 and 2 items give
                            // 5, and a group with a null list was already filtered out.
                            var count = 0
                            list.forEach {
                               it.list.forEach {
                                   count += 1
                               }
                            }
                            (requireView().findViewById(ViewIds.tvMatchCount) as TextView).text = "${count}"
                            (requireView().findViewById(ViewIds.tvMatchCount) as TextView).visibility = if (count > 0) View.VISIBLE else View.GONE
                        } catch (e: Exception) {
                        }

                    }

                    override fun onError(data: Any?) {
                    }
                })

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: ForegroundEvent) {
        // Runs on the main thread on each return to the foreground: it refetches dates and count,
        // then has every page reload its current date.
        loadMatchList(0)

        getViews().forEach {
            it.reloadCurrent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops EventBus from delivering score and foreground events to a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Hands out the prebuilt page views instead of inflating new ones; the view itself is the page
     * key, which is why isViewFromObject compares them directly.
     */
    inner class BallPagerAdapter() : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, target: Any) {
            // Only detaches the view; the instance stays in lazyViews and instantiateItem re-adds
            // it.
            container.removeView(target as View)
        }


        override fun isViewFromObject(view: View, target: Any): Boolean {
            return view == target
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = getViews().get(position)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            // Matches the four pages in lazyViews and the four header tabs.
            return 4
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreEvent(data: SocketAddress) {
        try {
            // The socket payload is parsed as a JSON array of SocketScoreBean, and the same list
            // goes to every page; a payload that fails to parse is dropped by the catch.
            val list = JSON.parseArray(data.socket, SocketScoreBean::class.java)

            getViews().forEach {
                it.applySocketScores(list)
            }
        } catch (e: Exception) {
        }
    }

}

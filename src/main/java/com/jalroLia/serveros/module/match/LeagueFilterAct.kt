/*
 * Lists the day's leagues in a grid so the user can choose which ones to show, then saves that
 * choice as a filter mode. The type extra picks football (0, main filter, where level 1 marks a
 * hot league) or basketball (any other value, sub filter, where is_hot 1 marks one). The saved
 * mode is read into selectType, the grid is built, and requestLeagues fetches the leagues and
 * pre-ticks them to match that mode. Preset buttons, tile taps and the invert button all change
 * isCheckBox on the shared selectionList and then refresh the hidden count. Confirm writes the
 * mode back, plus the ticked ids for Diy, and returns the type as the result.
 */
package com.jalroLia.serveros.module.match

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.score.adapter.BaseDirectionAdapter
import app.score.adapter.BaseViewHolder
import app.util.TopSmoothScroller
import app.base.callback.OnTouchingLetterChangedListener
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.DirectionBean
import com.jalroLia.serveros.entity.score.LeagueScoreData
import com.jalroLia.serveros.entity.score.SelectionBase
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideHotBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LeagueFilterAct:BaseAct() {

    /**
     * 0 for football, any other value for basketball; read from the intent in initListeners before
     * any request or click uses it.
     */
    private var type = 0
    /**
     * Set in initListeners; click handlers and the request callback touch it only after that.
     */
    private lateinit var adapter: BaseDirectionAdapter<SelectionBase>
    /**
     * Passed by reference to the adapter, so every change to it must be followed by a notify call
     * on the adapter.
     */
    private val selectionList by lazy {
        mutableListOf<SelectionBase>()
    }
    /**
     * Sum of num over the regular league list only; shown as the "all" figure in the count line.
     */
    private var total = 0

    /**
     * Current mode; any tile tap switches it to Diy. It must be assigned before requestLeagues,
     * whose callback reads it to pre-tick leagues.
     */
    private lateinit var selectType: FilterType

    override fun getLayoutId(): Int  = R.layout.activity_league_filter

    override fun initViews() {
        //状态栏颜色
        setStatusBarDarkMode(true)
    }

    override fun initListeners() {
        type = intent.getIntExtra("type", 0)
        // selectType is assigned first because the adapter and the request below both depend on
        // it.
        selectType = if (type == 0) getMainFilter() else getSubFilter()
        if(selectType == FilterType.All){
            findViewById<TextView>(R.id.tvAll).isSelected = true
        }else if(selectType == FilterType.Hot){
            findViewById<TextView>(R.id.tvHot).isSelected = true
        }
        adapter = createAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            ((layoutManager) as GridLayoutManager).apply {
                // Reads the live list on every call, so the lookup stays correct after the leagues
                // are inserted.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val bean = getSelections()[position]
                        // Header rows take 3 spans and league tiles take 1.
                        return if (bean.isHorizontal) 3 else 1
                    }
                }
            }
            adapter = this@LeagueFilterAct.adapter
        }
        requestLeagues(0)
    }

    override fun initData() {

        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            onBackClick()
        }
        findViewById<TextView>(R.id.tvNone).setOnClickListener {
            onNoneClick()
        }
        findViewById<TextView>(R.id.tvReverse).setOnClickListener {
            onDiyClick()
        }
        findViewById<TextView>(R.id.tvHot).setOnClickListener {
            onHotClick()
        }
        findViewById<TextView>(R.id.tvAll).setOnClickListener {
            onAllClick()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            onConfirmClick()
        }

        // "#" maps to the hot header; any other letter maps to the header row whose title equals
        // that letter. With no match, the handler returns without scrolling.
        findViewById<SideHotBar>(R.id.sideHotBar).setOnTouchingLetterChangedListener(object : OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                if (getSelections().isNotEmpty()) {
                    val targetBase =
                        getSelections().firstOrNull { bean: DirectionBean -> if (s == "#") bean.isHorizontal && bean.hTitle == "hot" else bean.isHorizontal && bean.hTitle == s }
                            ?: return
                    // While the finger moves, the list smooth-scrolls with TopSmoothScroller to
                    // the matched header.
                    val scroller = TopSmoothScroller(this@LeagueFilterAct).apply {
                        targetPosition = getSelections().indexOf(targetBase)
                    }
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.let {
                        it.startSmoothScroll(scroller)
                    }
                }
            }

            override fun onTouchingLetterReleased(s: String) {
                if (getSelections().isNotEmpty()) {
                    val targetBase =
                        getSelections().firstOrNull { bean: DirectionBean -> if (s == "#") bean.isHorizontal && bean.hTitle == "hot" else bean.isHorizontal && bean.hTitle == s }
                            ?: return
                    // On release it jumps straight to the header with no animation.
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(getSelections().indexOf(targetBase))
                }
            }
        })

    }

    private fun onBackClick() {
        finish()
    }
    private fun onNoneClick() {
        // Clears every tick, so the hidden count becomes the distinct sum of num over all leagues.
        if (selectType == FilterType.None) return

        getSelections().forEach { it.isCheckBox = false }
        updateHiddenCount()
        selectType = FilterType.None
        adapter.notifyItemRangeChanged(0, getSelections().size)
        findViewById<TextView>(R.id.tvAll).isSelected = false
        findViewById<TextView>(R.id.tvHot).isSelected = false
    }

    private fun onDiyClick() {
        // Inverts each tick with no early return, so pressing it twice restores the earlier state.
        getSelections().forEach { it.isCheckBox = !it.isCheckBox }
        updateHiddenCount()
        selectType = FilterType.Diy
        adapter.notifyItemRangeChanged(0, getSelections().size)
    }

    private fun onHotClick() {
        // Football ticks leagues with level 1 and basketball ticks those with is_hot 1; every
        // other league is unticked.
        if (selectType == FilterType.Hot) return

        getSelections().forEach {
            if (type == 0) {
                it.isCheckBox = it.level == 1
            } else {
                it.isCheckBox = it.is_hot == 1
            }
        }
        updateHiddenCount()
        selectType = FilterType.Hot
        adapter.notifyItemRangeChanged(0, getSelections().size)
        findViewById<TextView>(R.id.tvHot).isSelected = true
        findViewById<TextView>(R.id.tvAll).isSelected = false
    }

    private fun onAllClick() {
        if (selectType == FilterType.All) return

        // Ticks everything, so the hidden count drops to 0.
        getSelections().forEach { it.isCheckBox = true }
        updateHiddenCount()
        selectType = FilterType.All
        adapter.notifyItemRangeChanged(0, getSelections().size)
        findViewById<TextView>(R.id.tvAll).isSelected = true
        findViewById<TextView>(R.id.tvHot).isSelected = false
    }

    private fun onConfirmClick() {
        // Refuses to save when nothing is ticked, even if a preset mode is selected.
        if (selectType == FilterType.None || getCheckedLeagueIds().isEmpty()) {
            showToast("请选择赛事类型")
            return
        }

        when (selectType) {
            // Only the sub filter has an NBA preset.
            FilterType.NBA -> {
                setSubFilter(FilterType.NBA)
            }

            FilterType.All -> {
                if (type == 0) {
                    setMainFilter(FilterType.All)
                } else {
                    setSubFilter(FilterType.All)
                }
            }

            FilterType.Hot -> {
                if (type == 0) {
                    setMainFilter(FilterType.Hot)
                } else {
                    setSubFilter(FilterType.Hot)
                }
            }

            FilterType.Diy -> {
                if (type == 0) {
                    // Clearing first makes the saved list hold only the current ticks. An id
                    // ticked in both the hot and the regular section is added twice.
                    getDiyFootList().clear()
                    getDiyFootList().addAll(getCheckedLeagueIds())
                    setMainFilter(FilterType.Diy)
                } else {
                    getDiyBasketList().clear()
                    getDiyBasketList().addAll(getCheckedLeagueIds())
                    setSubFilter(FilterType.Diy)
                }
            }

            else -> {}
        }
        // The caller gets the type back so it can tell whether the football or the basketball
        // filter changed.
        setResult(RESULT_OK, Intent().apply {
            putExtra("type", this@LeagueFilterAct.type)
        })
        finish()
    }

    /**
     * Ids come in list order, hot section first.
     */
    fun getCheckedLeagueIds(): List<Long> =
        getSelections().filter { it.isCheckBox }.map { it.league_id }

    @SuppressLint("SetTextI18n")
    private fun updateHiddenCount() {
        // Example: league 7 (num 12) unticked in both sections plus league 9 (num 3) unticked
        // gives a hidden count of 15, because distinctBy counts league 7 once, using its first
        // entry.
        val leagues = getSelections().filter { !it.isCheckBox }
        val distinctLeagues = leagues.distinctBy { it.league_id }
        val hiddenNum = distinctLeagues.sumOf { it.num }
        // Shows "all {total}  hidden {hiddenNum}".
        findViewById<TextView>(R.id.tvCount).text = "全部$total  隐藏$hiddenNum"
    }

    fun requestLeagues(type: Int) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        val url: String
        val date: String
        // The day comes from getSearchKeyword for football and from getCachedText for basketball;
        // a null falls back to an empty day value.
        if (this.type == 0) {
            date = getSearchKeyword() ?: ""
            url = "football_score_league?day="
        } else {
            date = getCachedText() ?: ""
            url = "basketball_score_league?day="
        }
        OkClientHelper.getAsync(
            this@LeagueFilterAct,
            "$url$date",
            LeagueScoreData::class.java,
            object :
                ObjectCallback {
                // On error the spinner is only swapped for content, so the grid stays empty.
                override fun onError(errorMsg: Any?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    }
                }

                override fun onSuccess(result: Any?) {
                    lifecycleScope.launch {
                        // The loops below only ever set ticks to true, so leagues that don't match
                        // the mode keep the flag parsed from the response.
                        val leagueScoreData = result as LeagueScoreData
                        val scoreData = leagueScoreData.data
                        if (scoreData != null) {
                            // 预先处理热门赛事
                            scoreData.hot?.takeIf { it.isNotEmpty() }?.forEach { league ->
                                when (selectType) {
                                    FilterType.All -> league.isCheckBox = true
                                    FilterType.Diy -> {
                                        // Diy mode ticks a league only if its id is in the saved
                                        // list for the current sport.
                                        val diyList = if (this@LeagueFilterAct.type == 0) getDiyFootList() else getDiyBasketList()
                                        if (diyList.contains(league.league_id)) {
                                            league.isCheckBox = true
                                        }
                                    }
                                    // The NBA preset ticks only league id 1.
                                    FilterType.NBA -> if (league.league_id == 1L) league.isCheckBox = true
                                    FilterType.Hot -> if (if (this@LeagueFilterAct.type == 0) league.level == 1 else league.is_hot == 1) league.isCheckBox = true
                                    else -> {}
                                }
                            }

                            // 预先处理常规赛事列表
                            scoreData.leagueList?.takeIf { it.isNotEmpty() }?.forEach { league ->
                                when (selectType) {
                                    FilterType.All -> league.isCheckBox = true
                                    FilterType.Diy -> {
                                        val diyList = if (this@LeagueFilterAct.type == 0) getDiyFootList() else getDiyBasketList()
                                        if (diyList.contains(league.league_id)) {
                                            league.isCheckBox = true
                                        }
                                    }

                                    FilterType.NBA -> if (league.league_id == 1L) league.isCheckBox = true
                                    FilterType.Hot -> if (if (this@LeagueFilterAct.type == 0) league.level == 1 else league.is_hot == 1) league.isCheckBox = true
                                    else -> {}
                                }
                            }
                            // Builds the list as the "hot" header at index 0, then the hot
                            // leagues, then the regular list. Any other header rows must come from
                            // leagueList itself, since only the hot header is added here.
                            launch(Dispatchers.Main) {
                                getSelections().add(0, SelectionBase(true, "hot"))
                                getSelections().addAll(scoreData.hot)
                                getSelections().addAll(scoreData.leagueList)
                                total = scoreData.leagueList.sumOf { it.num }
                                updateHiddenCount()
                                // The list starts empty, so its full size is the inserted range.
                                adapter.notifyItemRangeInserted(0, getSelections().size)
                            }
                        }
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    }
                }

            })
    }

    /**
     * Keeps two entries with the same league id in step. The entry just tapped already holds the
     * new state, so the first match whose tick differs is the other copy. Example: tapping league
     * 5 in the hot section sets it true, and this then ticks league 5 in the regular section.
     */
    private fun setLeagueChecked(bool: Boolean, id: Long) {
        val item = getSelections().firstOrNull { it.league_id == id && it.isCheckBox != bool }
        item?.let {
            it.isCheckBox = bool
            val index = getSelections().indexOf(it)
            adapter.notifyItemChanged(index)
        }
    }


    private fun createAdapter(): BaseDirectionAdapter<SelectionBase> {
        return object : BaseDirectionAdapter<SelectionBase>(
            this@LeagueFilterAct, R.layout.item_league_filter, R.layout.item_league_filter_header,
            getSelections()
        ) {
            override fun bindItem(
                helper: BaseViewHolder,
                item: SelectionBase?
            ) {
                // Header row: the "hot" title is shown as "hot events" with the hot flag visible;
                // other headers show their own title with the flag hidden.
                if (item != null && item.isHorizontal) {
                    helper.getTextView(R.id.tvTitle).apply {
                        text = if (item.hTitle == "hot") "热门赛事" else item.hTitle
                    }
                    helper.getView(R.id.hotFlag).visibility =
                        if (item.hTitle == "hot") View.VISIBLE else View.GONE
                } else {
                    helper.getTextView(R.id.tvName).apply {
                        text = item?.gb_short
                    }
                    helper.getTextView(R.id.tvNum).apply {
                        // A null item shows 0.
                        text = "${item?.num ?: 0}"
                    }
                    helper.itemView.apply {
                        isSelected = item?.isCheckBox ?: false
                        setOnClickListener {
                            // Any manual tap turns the mode into Diy, so the All and Hot buttons'
                            // presets no longer apply.
                            selectType = FilterType.Diy
                            isSelected = !it.isSelected
                            item?.isCheckBox = !item.isCheckBox
                            // For a league with is_hot 1 or level 1, any other entry with the same
                            // id is brought to the same state.
                            if ((item?.is_hot == 1 || item?.level == 1)) {
                                setLeagueChecked(item.isCheckBox, item.league_id)
                            }
                            // The hidden count is refreshed after every tap so it matches the new
                            // ticks.
                            updateHiddenCount()
                        }
                    }
                }
            }
        }
    }

    private fun getSelections() = selectionList

    override fun finish() {
        super.finish()
        // Passing 0, 0 closes the screen with no transition animation.
        overridePendingTransition(0, 0)
    }

}

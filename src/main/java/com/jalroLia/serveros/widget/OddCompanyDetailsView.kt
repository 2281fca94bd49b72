/*
 * White panel that lists odds companies as tabs above a list of odds changes for the selected
 * company. showOddsDetails fills the tabs, selects the company whose title matches, loads that
 * company's entries, makes the panel visible and switches the inner MultipleLayout to its empty or
 * content state. Tapping a tab replaces the entries with that company's data, and tvClose hides
 * the panel. Both adapters read selectedCompany and selectedIndex from this view while binding
 * rows, so these fields are set before every notifyDataSetChanged. The backing lists are shared
 * with the adapters and are refilled in place.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.DateFormatter
import com.jalroLia.serveros.entity.GameIndexDetailBean
import com.jalroLia.serveros.entity.OddsCompanyDetailsData
import androidx.core.content.ContextCompat

/**
 * 盘口公司
 */
@SuppressLint("NotifyDataSetChanged")
class OddCompanyDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ConstraintLayout(context, attrs) {
    /**
     * 缓存view
     */
    private val views: MutableMap<Int, View> = mutableMapOf()
    /**
     * Tabs are highlighted by title equality, so every tab sharing this title is highlighted.
     */
    private var selectedCompany: String? = null
    /**
     * 数据源
     */
    private lateinit var dataAdapter: GameIndexAdapter

    /**
     * 数据
     */
    private val dataLazy = lazy {
        // This same list instance is handed to GameIndexAdapter, so it has to be cleared and
        // refilled rather than reassigned.
        ArrayList<GameIndexDetailBean>()
    }
    private val companyDataLazy = lazy {
        ArrayList<OddsCompanyDetailsData.OddsCompanyTitleBean>()
    }
    private val gameDetails: ArrayList<GameIndexDetailBean>
        get() {
            return dataLazy.value
        }

    /**
     * Stays -1 until showOddsDetails runs. Only the value 0 makes the handicap column visible.
     */
    private var selectedIndex = -1

    private val companyTitles: ArrayList<OddsCompanyDetailsData.OddsCompanyTitleBean>
        get() {
            return companyDataLazy.value
        }

    /**
     * 数据源
     */
    private lateinit var companyAdapter:CompanyTitleAdapter

    init {
        setBackgroundColor(Color.WHITE)
        // Inflating with this view as the root attaches the layout's children before the
        // findCachedView calls below run.
        LayoutInflater.from(context).inflate(R.layout.view_odd_company_details, this)

        dataAdapter = GameIndexAdapter(
            context,
            this,
            R.layout.item_game_index_detail,
            (gameDetails)
        )
        (findCachedView(R.id.recyclerData) as RecyclerView).adapter = dataAdapter


        companyAdapter = CompanyTitleAdapter(
            context,
            this,
            R.layout.item_odds_company_title,
            (companyTitles)
        )
        (findCachedView(R.id.cpDataList) as RecyclerView).adapter = companyAdapter

        // selectedCompany is updated before the tabs are refreshed so they rebind with the new
        // highlight. selectedIndex is left unchanged.
        companyAdapter.setOnItemClickListener { view, position ->
            selectedCompany = companyTitles[position].title
            companyAdapter.notifyDataSetChanged()
            gameDetails.clear()
            gameDetails.addAll(companyTitles[position].data)
            dataAdapter.notifyDataSetChanged()
        }

        (findCachedView(R.id.tvClose) as TextView).setOnClickListener {
            // Only hides the panel; the lists keep their data until the next showOddsDetails call.
            visibility = View.GONE
        }
    }

    class GameIndexAdapter(
        private val context: Context,
        private val view: OddCompanyDetailsView,
        layoutResId: Int,
        data: ArrayList<GameIndexDetailBean>
    ) :
        BaseItemAdapter<GameIndexDetailBean>(context, layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: GameIndexDetailBean?) {
            helper.getView<TextView>(R.id.tv_time).text =
                DateFormatter.formatMonthDayTime(item?.change_time ?: 0)

            helper.getView<TextView>(R.id.tv_home).text = item?.score

            // With INVISIBLE the hidden handicap cell keeps its space, so the home and away cells
            // stay in place whether or not it is shown.
            helper.getView<View>(R.id.tv_sub).visibility =
                if (view.selectedIndex != 0) View.INVISIBLE else View.VISIBLE

            helper.getView<TextView>(R.id.tv_sub).text = item?.handicap
            helper.getView<TextView>(R.id.tv_away).text = item?.small_score

            // Relies on itemView.tag holding an Int row index, and the cast throws otherwise. Even
            // rows get the error_background colour and odd rows get white, so row 0 is tinted and
            // row 1 is white.
            val index = helper.itemView.tag as Int
            helper.itemView.setBackgroundColor(
                if (index % 2 == 0) ContextCompat.getColor(
                    context,
                    R.color.error_background
                ) else Color.WHITE
            )
        }
    }

    class CompanyTitleAdapter(
        private val context: Context,
        private val view: OddCompanyDetailsView,
        layoutResId: Int,
        data: ArrayList<OddsCompanyDetailsData.OddsCompanyTitleBean>
    ) :
        BaseItemAdapter<OddsCompanyDetailsData.OddsCompanyTitleBean>(context, layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: OddsCompanyDetailsData.OddsCompanyTitleBean?) {
            helper.getView<TextView>(R.id.text1).text = item?.title

            // The selected tab gets white text on the gradient background. Other tabs use
            // primary_text, and resource 0 clears their background.
            helper.getView<TextView>(R.id.text1).setTextColor(
                if (item?.title == view.selectedCompany) Color.WHITE else ContextCompat.getColor(
                    context,
                    R.color.primary_text
                )
            )

            helper.itemView.setBackgroundResource(
                if (item?.title == view.selectedCompany) R.drawable.gradient_chat_text else 0
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showOddsDetails(index: Int, data: OddsCompanyDetailsData?, companyTitle: String?) {
        // Both selection fields are set before either adapter is notified, so the rows rebind with
        // the new column visibility and tab highlight.
        selectedIndex = index
        gameDetails.clear()
        selectedCompany = companyTitle
        companyTitles.clear()
        data?.company?.let {
            companyTitles.addAll(it)
        }
        companyAdapter.notifyDataSetChanged()

        // find returns the first company whose title matches. When none matches, the entries list
        // stays empty while the tabs are still shown.
        val value = data?.company?.find {
            it.title == selectedCompany
        }

        if (value != null) {
            gameDetails.addAll(value.data)
        }
        dataAdapter.notifyDataSetChanged()

        visibility = View.VISIBLE
        // The empty state depends only on the company list, so a selection that matched no company
        // still shows content.
        if (companyTitles.isEmpty()) {
            (findCachedView(R.id.stateLayout) as MultipleLayout?)?.showEmpty()
        } else {
            (findCachedView(R.id.stateLayout) as MultipleLayout?)?.showContent()
        }

    }

    // 按 id 查找控件并缓存
    fun findCachedView(id: Int): View? {
        // A non-null view is cached on first lookup, and later calls return it without searching
        // the hierarchy again.
        var view = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }

}

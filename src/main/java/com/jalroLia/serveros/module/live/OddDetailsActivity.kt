/*
 * Shows how one company's odds changed for a tournament. It reads the tournament, company and odds
 * type from the launching intent and builds two adapters over lists that the activity owns: one
 * for companies and one for change records. It then sets the column titles by odds type and
 * fetches the records from the server. Tapping a company swaps companyId, fetches again and
 * redraws the company list so the highlight follows the tap. The company list is filled only from
 * the first response that carries companies.
 */
package com.jalroLia.serveros.module.live

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder as ItemViewHolder
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BallOddSData
import com.jalroLia.serveros.entity.OddsDetailsData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout

class OddDetailsActivity : BaseAct() {
	private var tournamentId: String? = null
	/**
	 * The selected company is sent with every request and compared against each company row's
	 * company_id to choose that row's highlight. It is 0 when the intent lacks it.
	 */
	private var companyId: Long = 0
	private var oddsType: Int = 0
	private var tournamentType: String? = null
	
	private lateinit var companyAdapter: BaseItemAdapter<BallOddSData>
	private lateinit var dataAdapter: BaseItemAdapter<BallOddSData>
	
	/**
	 * Filled once, from the first successful response whose company list is non-null; later
	 * responses never replace it.
	 */
	private val companyList by lazy { ArrayList<BallOddSData>() }
	private val dataList by lazy { ArrayList<BallOddSData>() }
	
	override fun getLayoutId() = LayoutIds.activityOddDetails
	
	override fun initViews() {
		setStatusBarDarkMode(true)
	}
	
	override fun initListeners() {
		tournamentId = intent.getStringExtra("tournamentId")
		companyId = intent.getLongExtra("companyId", 0)
		oddsType = intent.getIntExtra("oddsType", 0)
		tournamentType = intent.getStringExtra("tournamentType")
		
		// The adapters are created here, so initListeners must run before initEvent, because
		// initEvent reads the lateinit companyAdapter and would throw otherwise.
		companyAdapter = object : BaseItemAdapter<BallOddSData>(this@OddDetailsActivity, LayoutIds.itemOddsCompany, companyList) {
			override fun convert(holder: ItemViewHolder?, data: BallOddSData?) {
				holder!!.getView<TextView>(ViewIds.companyName).text = data!!.name
				holder.getView<TextView>(ViewIds.companyName).setTextColor(if (data.company_id == companyId) Color.WHITE else ContextCompat.getColor(this@OddDetailsActivity, ColorRes.companyNameNormal))
				// A background of 0 clears any selected drawable left on a recycled row view.
				holder.itemView.setBackgroundResource(if (data.company_id == companyId) DrawableRes.companySelected else 0)
			}
		}
		findViewById<RecyclerView>(ViewIds.companyRecycler).adapter = companyAdapter
		
		dataAdapter = object : BaseItemAdapter<BallOddSData>(this@OddDetailsActivity, LayoutIds.itemOddsRecord, dataList) {
			override fun convert(holder: ItemViewHolder?, data: BallOddSData?) {
				// The time arrives with '#' between its parts and is shown with a space instead; a
				// null time stays null.
				holder!!.getView<TextView>(ViewIds.changeTime).text = data!!.change_time?.replace("#", " ")
				holder.getView<TextView>(ViewIds.oddsValueB).text = data.b
				holder.getView<TextView>(ViewIds.oddsValueA).text = data.a
				holder.getView<TextView>(ViewIds.oddsValueC).text = data.c
				// Alternate row backgrounds by the position stored in the item's tag
				holder.itemView.setBackgroundColor(if ((holder.itemView.tag as Int) % 2 == 0) ContextCompat.getColor(this@OddDetailsActivity, ColorRes.oddsRowEven) else Color.WHITE)
			}
		}
		findViewById<RecyclerView>(ViewIds.oddsRecycler).adapter = dataAdapter
		
		updateTitles()
		loadOdds(0)
	}
	
	private fun updateTitles() {
		findViewById<TextView>(ViewIds.firstOddsTitle).text = if (oddsType == 3) "大球" else "主胜"
		findViewById<TextView>(ViewIds.middleOddsTitle).text = when {
			// The middle column is left blank only when oddsType is 2 and tournamentType is "2";
			// any other type 2 gets the draw title.
			oddsType == 2 && tournamentType == "2" -> ""
			oddsType == 2 -> "平局"
			else -> "盘口"
		}
		findViewById<TextView>(ViewIds.lastOddsTitle).text = if (oddsType == 3) "小球" else "客胜"
		findViewById<TextView>(ViewIds.oddsChangeTitle).text = when (oddsType) {
			1 -> "让球指数变化"
			2 -> "欧指指数变化"
			else -> "大小指数变化"
		}
	}
	
	fun loadOdds(page: Int) {
		findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
		
		// The status parameter is 1 for any tournamentType other than "1", including null.
		OkClientHelper.get(
			this, "getoddsrecord?tournament_id=$tournamentId&company_id=$companyId&type=$oddsType&id=1&status=${if (tournamentType != "1") 1 else 0}", OddsDetailsData::class.java,
			object : ObjectCallback {
				override fun onError(t: Any?) {
					// On error the progress view is hidden and the rows already shown stay as they
					// were.
					findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
				}
				
				override fun onSuccess(t: Any?) {
					val data = t as OddsDetailsData
					if (data.code == 200) {
						// A null record list leaves the previous rows in place, while an empty
						// list clears them.
						data.data.data?.let {
							dataList.clear()
							dataList.addAll(it)
							dataAdapter.notifyDataSetChanged()
						}
						data.data.company?.let {
							if (companyList.isEmpty()) {
								companyList.addAll(it)
								companyAdapter.notifyDataSetChanged()
							}
						}
					}
					findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
				}
			})
	}
	
	override fun initEvent() {
		companyAdapter.setOnItemClickListener { _, position ->
			companyId = companyList[position].company_id
			loadOdds(0)
			// Redraws every company row so the old highlight goes and the new one shows; the
			// records redraw only when the new request returns.
			companyAdapter.notifyDataSetChanged()
		}
		
		findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
			finish()
		}
	}
}

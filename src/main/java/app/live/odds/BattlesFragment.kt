/*
 * initView creates the adapter over the matches list. initData then starts a request for the
 * tournament named in the arguments. refreshTournament is public, so it can load another
 * tournament into the same list at any time. HistoryFragment changes only listName, which swaps
 * the last part of the request path.
 */
package app.live.odds

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.base.callback.ObjectCallback
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.BattleListData
import com.jalroLia.serveros.entity.BattleMatchBean
import com.jalroLia.serveros.net.OkClientHelper
import org.lorletix.cytrituu.R

/**
 * Matches of an esports tournament (TournamentFragment tab); arguments "tournamentId" and
 * "tournamentType" (game type, as OddsFragment: "9" kog, "10" dota2, "11" csgo, else lol).
 */
open class BattlesFragment : LazyBaseFragment() {
    /** Last part of the list's path: this tab lists the tournament's battles. */
    open val listName = "battles"
    /**
     * The adapter holds this same list instance, so updates must clear and refill it rather than
     * replace it.
     */
    private val matches = ArrayList<BattleMatchBean.BattleInfoBean>()
    private lateinit var adapter: BaseItemAdapter<BattleMatchBean.BattleInfoBean>

    override fun getLayoutId(): Int = R.layout.fragment_battles

    override fun initListener() {}

    override fun initView() {
        adapter = object : BaseItemAdapter<BattleMatchBean.BattleInfoBean>(requireContext(), R.layout.item_contest_score, matches) {
            override fun convert(holder: BaseViewHolder?, bean: BattleMatchBean.BattleInfoBean?) {
                holder?.getTextView(R.id.tv_home_name)?.text = bean?.home_name_zh
                holder?.getTextView(R.id.tv_away_name)?.text = bean?.away_name_zh
                // State 0 shows VS; otherwise a home score of 2 and an away score of 1 show as
                // 2-1.
                holder?.getTextView(R.id.tv_score)?.text = if (bean?.state == 0) "VS" else "${bean?.home_score}-${bean?.away_score}"
                holder?.getTextView(R.id.tv_type_name)?.text = bean?.typeName
                holder?.getTextView(R.id.tv_match_time)?.text = bean?.on_time
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_matches).adapter = adapter
    }

    override fun initData() {
        refreshTournament(arguments?.getString("tournamentId"), arguments?.getString("tournamentType"))
    }

    fun refreshTournament(tournamentId: String?, tournamentType: String?) {
        // Type "10" with listName "battles" requests dota2_tournament_battles?tournament_id=<id>.
        // Any unmatched type, including null, uses lol.
        val game = when (tournamentType) {
            "9" -> "kog"
            "10" -> "dota2"
            "11" -> "csgo"
            else -> "lol"
        }
        // Without an attached activity, the method returns before any request is made.
        OkClientHelper.get(activity ?: return, "${game}_tournament_$listName?tournament_id=$tournamentId", BattleListData::class.java,
            object : ObjectCallback {
                override fun onError(error: Any?) {}

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(data: Any?) {
                    // A response with null data keeps the current rows.
                    val list = (data as BattleListData).data ?: return
                    matches.clear()
                    matches.addAll(list)
                    // refreshTournament may finish before initView has created the adapter; the
                    // list is then filled, and the adapter shows it once set.
                    if (this@BattlesFragment::adapter.isInitialized) adapter.notifyDataSetChanged()
                }
            })
    }
}

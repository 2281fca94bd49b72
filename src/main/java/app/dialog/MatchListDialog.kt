/*
 * Shows a dialog listing matches in a RecyclerView, each row with time, team logos and names, a
 * score or "VS", and a type name. withArgs stores the match list and a type flag, and initViews
 * later builds the adapter from them, so withArgs must be called before initViews runs. The type
 * flag picks which time field is shown, whether the score-description row is filled, and which
 * state codes count as not yet scored. Tapping a row opens MatchActivity with the row's tournament
 * id, the type and the state.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.frag.BaseDialog
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.chat.util.ScoreFormatter
import app.util.CommonUtils
import app.util.DateFormatter
import com.jalroLia.serveros.entity.BattleMatchBean
import com.jalroLia.serveros.module.match.MatchActivity
import com.bumptech.glide.Glide

class MatchListDialog(context: Context) : BaseDialog(context, R.style.Dialog) {

    /**
     * Read once in initViews and handed to the adapter; a null list gives an adapter built with
     * null and leaves the list height unchanged.
     */
    var matches: List<BattleMatchBean.BattleInfoBean>? = null
    /**
     * Only 1 and 2 are tested below; any other value takes the non-1 time field, skips the score
     * description, and always shows the numeric score.
     */
    var type: Int = 1

    override fun getLayoutId(): Int = R.layout.dialog_matches_list

    override fun initViews() {
        val adapter = object :
            BaseItemAdapter<BattleMatchBean.BattleInfoBean>(
                context,
                R.layout.item_contest_score,
                matches
            ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: BattleMatchBean.BattleInfoBean?) {
                holder?.getTextView(R.id.tv_match_time)?.let {
                    // For type 1 the row shows match_time_int, otherwise start_time_int; a null
                    // bean or field is formatted as time 0.
                    val time = if (type==1) {
                        bean?.match_time_int ?: 0
                    } else {
                        bean?.start_time_int ?: 0
                    }
                    it.text = "比赛时间：" + DateFormatter.formatMonthDayTime(time)
                }
                holder?.getImageView(R.id.iv_home_logo)?.let {
                    Glide.with(context).load(bean?.home_logo).into(it)
                }
                holder?.getImageView(R.id.iv_away_logo)?.let {
                    Glide.with(context).load(bean?.away_logo).into(it)
                }
                // Only type 1 touches the description row: an empty formatted string hides it, any
                // other text shows it.
                if (type==1){
                    holder?.getTextView(R.id.tv_score_desc)?.let {
                        val str = ScoreFormatter.formatScore(bean)
                        if (str.isEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                            it.text = str
                        }
                    }
                }

                holder?.getTextView(R.id.tv_home_name)?.text = bean?.home_name_zh
                holder?.getTextView(R.id.tv_away_name)?.text = bean?.away_name_zh
                // The set of state codes that shows "VS" depends on type: state -5 gives "VS" for
                // type 2 but "home-away" digits for type 1, while state 0 gives "VS" for both.
                val isScoring = (type == 2 && (bean?.state == 0 || bean?.state == -5 || bean?.state == -2
                        || bean?.state == -4)) ||
                        (type == 1 && (bean?.state == 0 || bean?.state == -14
                                || bean?.state == -11 || bean?.state == -10))
                holder?.getTextView(R.id.tv_score)?.text = if (isScoring) {
                    "VS"
                } else {
                    "${bean?.home_score}-${bean?.away_score}"
                }
                holder?.getTextView(R.id.tv_type_name)?.text = bean?.typeName

                // Extras are read by MatchActivity: "id" is the tournament id as a string ("0"
                // when missing), "type" is the type as a string, and "state" is an Int defaulting
                // to 0.
                holder?.itemView?.setOnClickListener {
                    context.startActivity(
                        Intent(context, MatchActivity::class.java)
                            .putExtra("id", (bean?.tournament_id ?: 0L).toString())
                            .putExtra("type", type.toString())
                            .putExtra("state", bean?.state ?: 0)
                    )
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_matches).adapter = adapter
        // Elvis binds tighter than the comparison, so this is (size ?: 0) > 1: a null or one-item
        // list keeps the layout height, and two or more fix it at 274 dp converted to pixels.
        val severalMatches = matches?.size ?: 0 > 1
        if (severalMatches) {
            // The cast requires the RecyclerView's parent to be a ConstraintLayout; the height is
            // changed in place before the first layout pass, so no setLayoutParams call is made.
            val params = findViewById<RecyclerView>(R.id.rv_matches).layoutParams as ConstraintLayout.LayoutParams
            params.height = CommonUtils.dpToPx(context, 274f).toInt()
        }
        adjustWindowWidth()
    }

    /**
     * Returns this so the caller can chain straight into showing the dialog.
     */
    fun withArgs(type: Int, matches: List<BattleMatchBean.BattleInfoBean>?): MatchListDialog {
        this.type = type
        this.matches = matches
        return this
    }

}

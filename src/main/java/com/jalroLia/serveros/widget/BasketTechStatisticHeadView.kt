/*
 * Renders a basketball match statistics header with two team tabs, per-team leader cards for
 * score, backboard and assists, and comparison bars for six team totals. setPlayerData stores both
 * rosters, and each roster is read from its firstround and reserve lists. It then runs
 * updateTopPlayers, which picks and paints the leaders and records their values in the max fields,
 * and calls updateBarLayout to scale the vertical bars from those values. Next it runs
 * accumulateTotals, which rebuilds the twelve total fields from every player and hands them to
 * updateProgressBars for percentage bars. All child views are reached through findCachedView. Tab
 * clicks toggle selection and report 0 for home or 1 for away to the listener stored by
 * setChildListener.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalroLia.serveros.entity.BasketLeaguePlayerBean
import com.jalroLia.serveros.entity.BasketTechStatisticsData.DataDTO.GuestplayerlistDTO
import com.jalroLia.serveros.entity.BasketTechStatisticsData.DataDTO.HomeplayerlistDTO

import com.bumptech.glide.Glide

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.util.CommonUtils

/**
 * Basket technical statistics head view.
 *
 * Shows the home/away team tabs, the score, backboard and assist leaders of
 * both teams and the bars comparing the team totals.
 */
class BasketTechStatisticHeadView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Leader values per category, written only by the set*MaxData methods and read by
     * updateBarLayout; they start at 0 and are never reset, so a side whose roster yields no
     * leader keeps the value from an earlier setPlayerData call.
     */
    private var homeMaxScore: Int = 0
    private var awayMaxScore: Int = 0

    /**
     * Each side's leader value here is that player's attack plus defend, for example 4 + 9 = 13.
     */
    private var homeMaxBackboard: Int = 0
    private var awayMaxBackboard: Int = 0

    private var homeMaxAssist: Int = 0
    private var awayMaxAssist: Int = 0

    /**
     * Rosters from the last setPlayerData call; either may be null, and each has nullable
     * firstround and reserve lists that every reader checks before iterating.
     */
    private var homePlayers: HomeplayerlistDTO? = null
    private var guestPlayers: GuestplayerlistDTO? = null

    /**
     * Receives tab positions from the click handlers; while it is null, a click only changes the
     * tabs' selected state.
     */
    private var listener: TabSelectListener? = null

    /**
     * Maps a view id to the view found for it, so repeated casts and lookups in the update methods
     * avoid walking the hierarchy each time.
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * Kept for the dp-to-pixel conversion in updateBarLayout; assigned first in init, before any
     * method can read it.
     */
    private lateinit var mContext: Context

    /**
     * Copies of the labels given to setTeamNames.
     */
    private var homeName: String = ""
    private var awayName: String = ""

    /**
     * Running sums that accumulateTotals rebuilds from zero on every call and updateProgressBars
     * turns into bars and labels.
     */
    private var homeTotalScore: Int = 0
    private var homeTotalBackboard: Int = 0
    private var homeTotalAssist: Int = 0
    private var homeTotalBlock: Int = 0
    private var homeTotalSteal: Int = 0
    private var homeTotalError: Int = 0

    private var awayTotalScore: Int = 0
    private var awayTotalBackboard: Int = 0
    private var awayTotalAssist: Int = 0
    private var awayTotalBlock: Int = 0
    private var awayTotalSteal: Int = 0
    private var awayTotalError: Int = 0

    /**
     * Init block.
     * It creates the layout and registers UI listeners.
     */
    init {
        // Inflating with attachToRoot true puts the layout's children inside this FrameLayout,
        // which findCachedView relies on; every lookup must come after this line. The home tab is
        // then preselected to match position 0.
        mContext = context
        LayoutInflater.from(context).inflate(LayoutIds.viewBasketTechStatisticHead, this, true)
        (findCachedView(ViewIds.homeTabTv) as TextView).isSelected = true
        (findCachedView(ViewIds.homeTabTv) as TextView).setOnClickListener { view -> onHomeTabClick(view) }
        (findCachedView(ViewIds.awayTabTv) as TextView).setOnClickListener { view -> onAwayTabClick(view) }
    }

    /**
     * Code-only construction: passes null attributes, so defStyleAttr falls back to 0.
     */
    constructor(context: Context) : this(context, null)

    /**
     * On home tab click.
     * It selects the home team tab and notifies the listener.
     */
    private fun onHomeTabClick(view: View) {
        (findCachedView(ViewIds.homeTabTv) as TextView).isSelected = true
        (findCachedView(ViewIds.awayTabTv) as TextView).isSelected = false
        // Position 0 means the home team; the selected flags are flipped before the callback, so a
        // listener sees the new tab state.
        listener?.onTabSelected(0)
    }

    /**
     * On away tab click.
     * It selects the away team tab and notifies the listener.
     */
    private fun onAwayTabClick(view: View) {
        (findCachedView(ViewIds.homeTabTv) as TextView).isSelected = false
        (findCachedView(ViewIds.awayTabTv) as TextView).isSelected = true
        // Position 1 means the away team, mirroring onHomeTabClick.
        listener?.onTabSelected(1)
    }

    /**
     * Set away assist max data.
     * It paints the player with the highest away assist count.
     */
    private fun setAwayAssistMaxData(bean: BasketLeaguePlayerBean?) {
        // A null leader returns before any view or max field changes, so the card and
        // awayMaxAssist keep their previous content.
        bean ?: return
        // The jersey number falls back to "x" when it is empty or is the literal text "null" in
        // any letter case, for example "NULL" gives "x" and "23" stays "23".
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        val avatarUrl = bean.getPhoto()
        // The assist count is stored as well as shown because updateBarLayout scales the away
        // assist bar and label from it.
        awayMaxAssist = bean.getHelpattack().toInt()
        (findCachedView(ViewIds.awayAssistTv) as TextView).text = awayMaxAssist.toString()
        (findCachedView(ViewIds.awayAssistNumberTv) as TextView).text = number
        // Glide loads the photo asynchronously into the round avatar view, showing the default
        // avatar drawable while the request is pending.
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.awayAssistAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.awayAssistNameTv) as TextView).text = name
    }

    /**
     * Set away backboard max data.
     * It paints the player with the highest away backboard total.
     */
    private fun setAwayBackboardMaxData(bean: BasketLeaguePlayerBean?) {
        // Same early return and number fallback as setAwayAssistMaxData.
        bean ?: return
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        val avatarUrl = bean.getPhoto()
        // The displayed backboard value is the sum of the player's attack and defend counts, for
        // example 3 + 7 shows 10.
        awayMaxBackboard = (bean.getAttack().toInt()) + bean.getDefend().toInt()
        (findCachedView(ViewIds.awayBackboardTv) as TextView).text = awayMaxBackboard.toString()
        (findCachedView(ViewIds.awayBackboardNumberTv) as TextView).text = number
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.awayBackboardAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.awayBackboardNameTv) as TextView).text = name
    }

    /**
     * Set away score max data.
     * It paints the player with the highest away score.
     */
    private fun setAwayScoreMaxData(bean: BasketLeaguePlayerBean?) {
        // Same early return and number fallback as the other leader setters.
        bean ?: return
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        // The score leader value is kept in awayMaxScore for the away score bar in
        // updateBarLayout.
        awayMaxScore = bean.getScore().toInt()
        val avatarUrl = bean.getPhoto()
        (findCachedView(ViewIds.awayScoreTv) as TextView).text = awayMaxScore.toString()
        (findCachedView(ViewIds.awayScoreNumberTv) as TextView).text = number
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.awayScoreAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.awayScoreNameTv) as TextView).text = name
    }

    /**
     * Set home assist max data.
     * It paints the player with the highest home assist count.
     */
    private fun setHomeAssistMaxData(bean: BasketLeaguePlayerBean?) {
        // Home counterpart of setAwayAssistMaxData; a null bean leaves homeMaxAssist and the card
        // untouched.
        bean ?: return
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        val avatarUrl = bean.getPhoto()
        // Stored for updateBarLayout, which compares it with awayMaxAssist to size both assist
        // bars.
        homeMaxAssist = bean.getHelpattack().toInt()
        (findCachedView(ViewIds.homeAssistTv) as TextView).text = homeMaxAssist.toString()
        (findCachedView(ViewIds.homeAssistNumberTv) as TextView).text = number
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.homeAssistAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.homeAssistNameTv) as TextView).text = name
    }

    /**
     * Set home backboard max data.
     * It paints the player with the highest home backboard total.
     */
    private fun setHomeBackboardMaxData(bean: BasketLeaguePlayerBean?) {
        // Home counterpart of setAwayBackboardMaxData, with the same null handling and number
        // fallback.
        bean ?: return
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        val avatarUrl = bean.getPhoto()
        // Same attack plus defend sum used to pick this player in updateTopPlayers, so the shown
        // value matches the comparison.
        homeMaxBackboard = (bean.getAttack().toInt()) + bean.getDefend().toInt()
        (findCachedView(ViewIds.homeBackBoardTv) as TextView).text = homeMaxBackboard.toString()
        (findCachedView(ViewIds.homeBackboardNumberTv) as TextView).text = number
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.homeBackboardAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.homeBackboardNameTv) as TextView).text = name
    }

    /**
     * Set home max score data.
     * It paints the player with the highest home score.
     */
    private fun setHomeMaxScoreData(bean: BasketLeaguePlayerBean?) {
        // Home counterpart of setAwayScoreMaxData.
        bean ?: return
        val number = if (!TextUtils.isEmpty(bean.number) && !"null".equals(bean.number, ignoreCase = true)) bean.number else "x"
        val name = bean.getPlayer()
        // Read by updateBarLayout when sizing the home score bar.
        homeMaxScore = bean.getScore().toInt()
        val avatarUrl = bean.getPhoto()
        (findCachedView(ViewIds.homeScoreTv) as TextView).text = homeMaxScore.toString()
        (findCachedView(ViewIds.homeScoreNumberTv) as TextView).text = number
        Glide.with(context).load(avatarUrl).placeholder(DrawableIds.defaultAvatar).into(findCachedView(ViewIds.homeScoreAvatarIv) as CircleImageView)
        (findCachedView(ViewIds.homeScoreNameTv) as TextView).text = name
    }

    /**
     * Accumulate totals.
     * It sums all home and away player numbers so the bottom bars can render.
     */
    fun accumulateTotals() {
        // Clearing first makes the method repeatable; without it a second setPlayerData call would
        // add the new players on top of the old sums.
        resetTotals()

        // Starters and reserves both count toward the home totals. A null roster or list is
        // skipped by the safe calls, which leaves that side at 0.
        homePlayers?.firstround?.forEach { player ->
            homeTotalScore += player.getScore().toInt()
            // Team backboard adds each player's attack and defend, the same formula the leader
            // search uses.
            homeTotalBackboard += player.getAttack().toInt() + player.getDefend().toInt()
            homeTotalAssist += player.getHelpattack().toInt()
            // Block, steal and error totals come from cover, rob and misplay respectively.
            homeTotalBlock += player.getCover().toInt()
            homeTotalSteal += player.getRob().toInt()
            homeTotalError += player.getMisplay().toInt()
        }
        // Reserves use the same six sums as starters, so a player counts once whichever list holds
        // them.
        homePlayers?.reserve?.forEach { player ->
            homeTotalScore += player.getScore().toInt()
            homeTotalBackboard += player.getAttack().toInt() + player.getDefend().toInt()
            homeTotalAssist += player.getHelpattack().toInt()
            homeTotalBlock += player.getCover().toInt()
            homeTotalSteal += player.getRob().toInt()
            homeTotalError += player.getMisplay().toInt()
        }

        // Guest starters feed the away totals with the same formulas as the home loop.
        guestPlayers?.firstround?.forEach { player ->
            awayTotalScore += player.score.toInt()
            awayTotalBackboard += player.getAttack().toInt() + player.getDefend().toInt()
            awayTotalAssist += player.getHelpattack().toInt()
            awayTotalBlock += player.getCover().toInt()
            awayTotalSteal += player.getRob().toInt()
            awayTotalError += player.getMisplay().toInt()
        }
        // Guest reserves complete the away totals.
        guestPlayers?.reserve?.forEach { player ->
            awayTotalScore += player.score.toInt()
            awayTotalBackboard += player.getAttack().toInt() + player.getDefend().toInt()
            awayTotalAssist += player.getHelpattack().toInt()
            awayTotalBlock += player.getCover().toInt()
            awayTotalSteal += player.getRob().toInt()
            awayTotalError += player.getMisplay().toInt()
        }
        // Bars are refreshed right away so they always reflect the sums just built.
        updateProgressBars()
    }

    /**
     * Update progress bars.
     * It converts each team total to a percentage progress value.
     */
    fun updateProgressBars() {
        // Each category splits 100 between the two teams in proportion to their totals.
        val totalScore = homeTotalScore + awayTotalScore
        // The guard prevents division by zero when both teams have 0; that category's bars and
        // labels are then left as they were.
        if (homeTotalScore != 0 || awayTotalScore != 0) {
            // Integer division truncates. For example 55 and 45 give 55 and 45, but 1 and 2 give
            // 33 and 66, so the two bars can sum to less than 100.
            val homeProgress = homeTotalScore * 100 / totalScore
            val awayProgress = awayTotalScore * 100 / totalScore
            (findCachedView(ViewIds.homeTotalScorePb) as ProgressBar).max = 100
            (findCachedView(ViewIds.awayTotalScorePb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalScoreTv) as TextView).text = homeTotalScore.toString()
            (findCachedView(ViewIds.awayTotalScoreTv) as TextView).text = awayTotalScore.toString()
            (findCachedView(ViewIds.homeTotalScorePb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalScorePb) as ProgressBar).progress = awayProgress
        }

        // Same split for team backboard totals.
        val totalBackboard = homeTotalBackboard + awayTotalBackboard
        if (homeTotalBackboard != 0 || awayTotalBackboard != 0) {
            val homeProgress = homeTotalBackboard * 100 / totalBackboard
            val awayProgress = awayTotalBackboard * 100 / totalBackboard
            (findCachedView(ViewIds.homeTotalBackboardPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.awayTotalBackboardPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalBackboardTv) as TextView).text = homeTotalBackboard.toString()
            (findCachedView(ViewIds.awayTotalBackboardTv) as TextView).text = awayTotalBackboard.toString()
            (findCachedView(ViewIds.homeTotalBackboardPb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalBackboardPb) as ProgressBar).progress = awayProgress
        }

        // Same split for team assist totals.
        val totalAssist = homeTotalAssist + awayTotalAssist
        if (homeTotalAssist != 0 || awayTotalAssist != 0) {
            val homeProgress = homeTotalAssist * 100 / totalAssist
            val awayProgress = awayTotalAssist * 100 / totalAssist
            (findCachedView(ViewIds.homeTotalAssistPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.awayTotalAssistPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalAssistTv) as TextView).text = homeTotalAssist.toString()
            (findCachedView(ViewIds.awayTotalAssistTv) as TextView).text = awayTotalAssist.toString()
            (findCachedView(ViewIds.homeTotalAssistPb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalAssistPb) as ProgressBar).progress = awayProgress
        }

        // Same percentage split for block totals, skipped when both are 0.
        val totalBlock = homeTotalBlock + awayTotalBlock
        if (homeTotalBlock != 0 || awayTotalBlock != 0) {
            val homeProgress = homeTotalBlock * 100 / totalBlock
            val awayProgress = awayTotalBlock * 100 / totalBlock
            (findCachedView(ViewIds.homeTotalBlockPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalBlockPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalBlockTv) as TextView).text = homeTotalBlock.toString()
            (findCachedView(ViewIds.awayTotalBlockTv) as TextView).text = awayTotalBlock.toString()
            (findCachedView(ViewIds.homeTotalBlockPb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalBlockPb) as ProgressBar).progress = awayProgress
        }

        // Same percentage split for steal totals.
        val totalSteal = homeTotalSteal + awayTotalSteal
        if (homeTotalSteal != 0 || awayTotalSteal != 0) {
            val homeProgress = homeTotalSteal * 100 / totalSteal
            val awayProgress = awayTotalSteal * 100 / totalSteal
            (findCachedView(ViewIds.homeTotalStealPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalStealPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalStealTv) as TextView).text = homeTotalSteal.toString()
            (findCachedView(ViewIds.awayTotalStealTv) as TextView).text = awayTotalSteal.toString()
            (findCachedView(ViewIds.homeTotalStealPb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalStealPb) as ProgressBar).progress = awayProgress
        }

        // Same percentage split for error totals.
        val totalError = homeTotalError + awayTotalError
        if (homeTotalError != 0 || awayTotalError != 0) {
            val homeProgress = homeTotalError * 100 / totalError
            val awayProgress = awayTotalError * 100 / totalError
            (findCachedView(ViewIds.homeTotalErrorPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalErrorPb) as ProgressBar).max = 100
            (findCachedView(ViewIds.homeTotalErrorTv) as TextView).text = homeTotalError.toString()
            (findCachedView(ViewIds.awayTotalErrorTv) as TextView).text = awayTotalError.toString()
            (findCachedView(ViewIds.homeTotalErrorPb) as ProgressBar).progress = homeProgress
            (findCachedView(ViewIds.awayTotalErrorPb) as ProgressBar).progress = awayProgress
        }
    }

    /**
     * Update top players.
     * It finds score, backboard and assist leaders for both teams.
     */
    fun updateTopPlayers() {
        // Home leaders are searched only when the roster exists and at least one of its two lists
        // has players; otherwise the home cards and max fields stay unchanged.
        if (homePlayers != null &&
            ((homePlayers!!.firstround != null && homePlayers!!.firstround!!.isNotEmpty()) ||
                (homePlayers!!.reserve != null && homePlayers!!.reserve!!.isNotEmpty()))
        ) {
            // The leader is found within each list separately. maxByOrNull keeps the first of
            // equal players and yields null for a missing or empty list.
            val firstMaxScore = homePlayers!!.firstround?.maxByOrNull { it.getScore().toInt() }
            val firstMaxBackboard = homePlayers!!.firstround?.maxByOrNull { it.getAttack().toInt() + it.getDefend().toInt() }
            val firstMaxAssist = homePlayers!!.firstround?.maxByOrNull { it.getHelpattack().toInt() }
            val reserveMaxScore = homePlayers!!.reserve?.maxByOrNull { it.getScore().toInt() }
            val reserveMaxBackboard = homePlayers!!.reserve?.maxByOrNull { it.getAttack().toInt() + it.getDefend().toInt() }
            val reserveMaxAssist = homePlayers!!.reserve?.maxByOrNull { it.getHelpattack().toInt() }

            // A missing list leader counts as 0 so the two lists can be compared directly.
            val firstScore = firstMaxScore?.getScore()?.toInt() ?: 0
            val reserveScore = reserveMaxScore?.getScore()?.toInt() ?: 0
            // The larger list leader wins, and a tie goes to the starter if it is above 0. For
            // example 12 versus 12 shows the starter, while 0 versus 0 paints nothing and keeps
            // the old homeMaxScore.
            if (firstScore > reserveScore) {
                setHomeMaxScoreData(firstMaxScore)
            } else if (firstScore < reserveScore) {
                setHomeMaxScoreData(reserveMaxScore)
            } else if (firstScore > 0) {
                setHomeMaxScoreData(firstMaxScore)
            }

            // Backboard leaders are compared by attack plus defend, with the same tie and zero
            // rules as score.
            val firstBackboard = firstMaxBackboard?.let { it.getAttack().toInt() + it.getDefend().toInt() } ?: 0
            val reserveBackboard = reserveMaxBackboard?.let { it.getAttack().toInt() + it.getDefend().toInt() } ?: 0
            if (firstBackboard > reserveBackboard) {
                setHomeBackboardMaxData(firstMaxBackboard)
            } else if (firstBackboard < reserveBackboard) {
                setHomeBackboardMaxData(reserveMaxBackboard)
            } else if (firstBackboard > 0) {
                setHomeBackboardMaxData(firstMaxBackboard)
            }

            // Assist leaders follow the same first-versus-reserve choice.
            val firstAssist = firstMaxAssist?.getHelpattack()?.toInt() ?: 0
            val reserveAssist = reserveMaxAssist?.getHelpattack()?.toInt() ?: 0
            if (firstAssist > reserveAssist) {
                setHomeAssistMaxData(firstMaxAssist)
            } else if (firstAssist < reserveAssist) {
                setHomeAssistMaxData(reserveMaxAssist)
            } else if (firstAssist > 0) {
                setHomeAssistMaxData(firstMaxAssist)
            }
        }

        // Guest leaders are chosen by the same rules, writing the away cards and away max fields.
        if (guestPlayers != null &&
            ((guestPlayers!!.firstround != null && guestPlayers!!.firstround!!.isNotEmpty()) ||
                (guestPlayers!!.reserve != null && guestPlayers!!.reserve!!.isNotEmpty()))
        ) {
            val firstMaxScore = guestPlayers!!.firstround?.maxByOrNull { it.getScore().toInt() }
            val firstMaxBackboard = guestPlayers!!.firstround?.maxByOrNull { it.getAttack().toInt() + it.getDefend().toInt() }
            val firstMaxAssist = guestPlayers!!.firstround?.maxByOrNull { it.getHelpattack().toInt() }
            val reserveMaxScore = guestPlayers!!.reserve?.maxByOrNull { it.getScore().toInt() }
            val reserveMaxBackboard = guestPlayers!!.reserve?.maxByOrNull { it.getAttack().toInt() + it.getDefend().toInt() }
            val reserveMaxAssist = guestPlayers!!.reserve?.maxByOrNull { it.getHelpattack().toInt() }

            val firstScore = firstMaxScore?.getScore()?.toInt() ?: 0
            val reserveScore = reserveMaxScore?.getScore()?.toInt() ?: 0
            // A tie above 0 again favours the starter; with both at 0 the away score card is left
            // as it was.
            if (firstScore > reserveScore) {
                setAwayScoreMaxData(firstMaxScore)
            } else if (firstScore < reserveScore) {
                setAwayScoreMaxData(reserveMaxScore)
            } else if (firstScore > 0) {
                setAwayScoreMaxData(firstMaxScore)
            }

            val firstBackboard = firstMaxBackboard?.let { it.getAttack().toInt() + it.getDefend().toInt() } ?: 0
            val reserveBackboard = reserveMaxBackboard?.let { it.getAttack().toInt() + it.getDefend().toInt() } ?: 0
            if (firstBackboard > reserveBackboard) {
                setAwayBackboardMaxData(firstMaxBackboard)
            } else if (firstBackboard < reserveBackboard) {
                setAwayBackboardMaxData(reserveMaxBackboard)
            } else if (firstBackboard > 0) {
                setAwayBackboardMaxData(firstMaxBackboard)
            }

            val firstAssist = firstMaxAssist?.getHelpattack()?.toInt() ?: 0
            val reserveAssist = reserveMaxAssist?.getHelpattack()?.toInt() ?: 0
            if (firstAssist > reserveAssist) {
                setAwayAssistMaxData(firstMaxAssist)
            } else if (firstAssist < reserveAssist) {
                setAwayAssistMaxData(reserveMaxAssist)
            } else if (firstAssist > 0) {
                setAwayAssistMaxData(firstMaxAssist)
            }
        }

        // Runs last because it reads the max fields that the setters above have just written.
        updateBarLayout()
    }

    /**
     * Set bottom margin.
     * It sets the bottom margin of a label placed in a ConstraintLayout.
     */
    fun setBottomMargin(bottomMargin: Int, view: TextView) {
        // The cast requires the label's parent to be a ConstraintLayout; any other parent's params
        // throw ClassCastException here.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = bottomMargin
        // Reassigning the params makes the view request a new layout, so the margin change takes
        // effect.
        view.layoutParams = params
    }

    /**
     * Reset totals.
     * It clears the totals before recalculating.
     */
    fun resetTotals() {
        homeTotalScore = 0
        homeTotalBackboard = 0
        homeTotalAssist = 0
        homeTotalBlock = 0
        homeTotalSteal = 0
        homeTotalError = 0
        awayTotalScore = 0
        awayTotalBackboard = 0
        awayTotalAssist = 0
        awayTotalBlock = 0
        awayTotalSteal = 0
        awayTotalError = 0
    }

    /**
     * Set team names.
     * It updates the two tab labels.
     */
    fun setTeamNames(homeName: String, awayName: String) {
        // Stored before the labels are set.
        this.homeName = homeName
        this.awayName = awayName
        (findCachedView(ViewIds.homeTabTv) as TextView?)?.text = homeName
        (findCachedView(ViewIds.awayTabTv) as TextView?)?.text = awayName
    }

    /**
     * Update bar layout.
     * It compares max values, sets the dual vertical progress bars and moves the labels accordingly.
     */
    fun updateBarLayout() {
        // The tallest label offset is 50dp in pixels, and each label's bottom margin is scaled
        // within this height.
        val maxHeight = CommonUtils.dpToPx(mContext, 50.0f).toInt()

        // When both leaders are equal and nonzero, both bars fill completely and both labels sit
        // at the full height.
        if (homeMaxScore == awayMaxScore && homeMaxScore != 0 && awayMaxScore != 0) {
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).max = homeMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).max = awayMaxScore
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).progress = homeMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).progress = awayMaxScore
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeScoreTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayScoreTv) as TextView)
        } else if (homeMaxScore > awayMaxScore) {
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).max = homeMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).max = homeMaxScore
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).progress = homeMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).progress = homeMaxScore * awayMaxScore / homeMaxScore
            // Home leads, so both bars use homeMaxScore as max and the away label rises in
            // proportion. For example home 30, away 20 and 150px give an away margin of 20 * 150 /
            // 30 = 100px. An away leader of 0 gives an empty bar and a margin of 0.
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeScoreTv) as TextView)
            setBottomMargin((awayMaxScore * maxHeight) / homeMaxScore, findCachedView(ViewIds.awayScoreTv) as TextView)
        } else if (awayMaxScore != 0) {
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).max = awayMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).max = awayMaxScore
            (findCachedView(ViewIds.homeScoreBar) as RoundedVerticalProgressBar).progress = homeMaxScore * awayMaxScore / awayMaxScore
            (findCachedView(ViewIds.awayScoreBar) as RoundedVerticalProgressBar).progress = awayMaxScore
            // Away leads here, because ties and home leads were handled above and both at 0 never
            // reaches this branch. The home label margin is homeMaxScore * maxHeight /
            // awayMaxScore. When both are 0, no branch runs and the bars keep their prior state.
            setBottomMargin((homeMaxScore * maxHeight) / awayMaxScore, findCachedView(ViewIds.homeScoreTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayScoreTv) as TextView)
        }

        // Backboard bars follow the same three cases as the score bars, using the attack plus
        // defend leader values.
        if (homeMaxBackboard == awayMaxBackboard && homeMaxBackboard != 0 && awayMaxBackboard != 0) {
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).max = homeMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).max = awayMaxBackboard
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).progress = homeMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).progress = awayMaxBackboard
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeBackBoardTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayBackboardTv) as TextView)
        } else if (homeMaxBackboard > awayMaxBackboard) {
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).max = homeMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).max = homeMaxBackboard
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).progress = homeMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).progress = awayMaxBackboard * homeMaxBackboard / homeMaxBackboard
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeBackBoardTv) as TextView)
            // Away label offset scaled as for score, for example 8 versus 16 gives half of
            // maxHeight.
            setBottomMargin((awayMaxBackboard * maxHeight) / homeMaxBackboard, findCachedView(ViewIds.awayBackboardTv) as TextView)
        } else if (awayMaxBackboard != 0) {
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).max = awayMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).max = awayMaxBackboard
            (findCachedView(ViewIds.homeBackboardBar) as RoundedVerticalProgressBar).progress = homeMaxBackboard * awayMaxBackboard / awayMaxBackboard
            (findCachedView(ViewIds.awayBackboardBar) as RoundedVerticalProgressBar).progress = awayMaxBackboard
            setBottomMargin((homeMaxBackboard * maxHeight) / awayMaxBackboard, findCachedView(ViewIds.homeBackBoardTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayBackboardTv) as TextView)
        }

        // Assist bars use the same equal, home-leads and away-leads cases.
        if (homeMaxAssist == awayMaxAssist && homeMaxAssist != 0 && awayMaxAssist != 0) {
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).max = homeMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).max = awayMaxAssist
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).progress = homeMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).progress = awayMaxAssist
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeAssistTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayAssistTv) as TextView)
        } else if (homeMaxAssist > awayMaxAssist) {
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).max = homeMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).max = homeMaxAssist
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).progress = homeMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).progress = awayMaxAssist * homeMaxAssist / homeMaxAssist
            setBottomMargin(maxHeight, findCachedView(ViewIds.homeAssistTv) as TextView)
            setBottomMargin((awayMaxAssist * maxHeight) / homeMaxAssist, findCachedView(ViewIds.awayAssistTv) as TextView)
        } else if (awayMaxAssist != 0) {
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).max = awayMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).max = awayMaxAssist
            (findCachedView(ViewIds.homeAssistBar) as RoundedVerticalProgressBar).progress = homeMaxAssist * awayMaxAssist / awayMaxAssist
            (findCachedView(ViewIds.awayAssistBar) as RoundedVerticalProgressBar).progress = awayMaxAssist
            // The home label sits at home's share of away's assist leader, for example 3 of 6
            // gives half of maxHeight.
            setBottomMargin((homeMaxAssist * maxHeight) / awayMaxAssist, findCachedView(ViewIds.homeAssistTv) as TextView)
            setBottomMargin(maxHeight, findCachedView(ViewIds.awayAssistTv) as TextView)
        }
    }

    /**
     * Set player data.
     * It receives players for both teams, updates leaders and then accumulates totals.
     */
    fun setPlayerData(homePlayers: HomeplayerlistDTO?, guestPlayers: GuestplayerlistDTO?) {
        // Both rosters must be stored before the two passes below, since each reads the fields
        // rather than the parameters.
        this.homePlayers = homePlayers
        this.guestPlayers = guestPlayers
        // Leaders and bar heights are painted first, then totals and percentage bars; neither pass
        // depends on the other's output.
        updateTopPlayers()
        accumulateTotals()
    }

    /**
     * Set child listener.
     * It stores the callback used by this head view.
     */
    fun setChildListener(listener: TabSelectListener) {
        // Replaces any earlier listener; only one receives tab positions.
        this.listener = listener
    }

    /**
     * Find cached view.
     * It performs view lookup once and stores the result in viewCache.
     */
    private fun findCachedView(id: Int): View? {
        // On a cache hit, the stored view is returned without a hierarchy search.
        var view = viewCache[id]
        if (view == null) {
            // On a miss, the view is searched under this FrameLayout, where init inflated the
            // layout.
            view = findViewById(id)
            if (view != null) {
                // Only found views are cached, so a missing id is searched again on every call and
                // the method returns null.
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Tab selection callback.
     */
    interface TabSelectListener {
        /**
         * Called with 0 when the home tab is clicked and 1 for the away tab.
         */
        fun onTabSelected(position: Int)
    }
}

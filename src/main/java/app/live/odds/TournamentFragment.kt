/*
 * Hosts a tournament page that shows either a web view, for types "1" and "2", or two child
 * fragments switched by tab buttons. Loading goes through refreshData, which is reached from
 * initView, onSelected, setWebUrl and setTournament. It sets dataLoaded, and onSelected only
 * triggers loading while that flag is false. In tab mode, initListener builds the battles and
 * history fragments, and switchFragment hides the current child and shows the chosen one in
 * fgInner. Views are found through findCachedView, whose cache is emptied in onDestroyView so
 * views from a destroyed layout are not reused.
 */
package app.live.odds

import org.lorletix.cytrituu.R
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.base.frag.LazyBaseFragment
import app.util.callback.SelectionListener
import com.jalroLia.serveros.widget.x5webview.LoadWebView

class TournamentFragment : LazyBaseFragment(), SelectionListener {
    lateinit var battlesFragment: BattlesFragment
    lateinit var historyFragment: HistoryFragment
    /**
     * The default "1" means web-view mode until setTournament changes it.
     */
    var tournamentTypeTxt = "1"
    var tournamentId: String? = null
    private var isActive = false
    private var dataLoaded = false
    private var currentFragment: Fragment? = null
    private var webUrl: String? = null

    /**
     * Only non-null lookups are stored, so an id that is not found is searched again on the next
     * call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_tournament
    }

    override fun initListener() {
        // Tournament types "1" and "2" are shown in the web view, others use the battles/history tabs
        if (tournamentTypeTxt == "1" || tournamentTypeTxt == "2") {
            return
        }
        (findCachedView(R.id.clTabs) as ConstraintLayout).visibility = View.VISIBLE
        (findCachedView(R.id.fgInner) as FrameLayout).visibility = View.VISIBLE
        (findCachedView(R.id.fragment_tournament)as ConstraintLayout).removeView(findCachedView(R.id.webView) as LoadWebView?)
        // Both children get the same bundle holding the tournament id and type.
        val bundle = Bundle()
        bundle.putString("tournamentId", tournamentId)
        bundle.putString("tournamentType", tournamentTypeTxt)
        // Each call creates new instances. refreshData only calls this while battlesFragment is
        // uninitialized.
        battlesFragment = BattlesFragment()
        battlesFragment.setArguments(bundle)
        historyFragment = HistoryFragment()
        historyFragment.setArguments(bundle)
        (findCachedView(R.id.btnBattles) as TextView).isSelected = true
    }

    override fun initView() {
        // Loading waits until onSelected has marked this page active.
        if (!isActive) return
        refreshData()
    }

    override fun initData() {
        (findCachedView(R.id.btnBattles) as TextView).setOnClickListener { v ->
            onBattlesClick(v)
        }
        (findCachedView(R.id.btnHistory) as TextView).setOnClickListener { v ->
            onHistoryClick(v)
        }
    }

    fun refreshData(
        isRefresh: Boolean = false
    ) {
        dataLoaded = true
        if (tournamentTypeTxt == "1" || tournamentTypeTxt == "2") {
            webUrl?.let { url ->
                (findCachedView(R.id.webView) as LoadWebView?)?.setUrlAddress(url)
            }
        } else {
            // The children are missing here if initListener returned early, for example because
            // the type was "1" or "2" then and setTournament changed it later.
            if (!this::battlesFragment.isInitialized) {
                initListener()
            }
            // A missing or unselected history button falls back to the battles tab.
            val historySelected = (findCachedView(R.id.btnHistory) as TextView?)?.isSelected == true
            switchFragment(if (historySelected) historyFragment else battlesFragment)
            // isRefresh passes the new id and type to each child that already exists.
            if (isRefresh) {
                if (this::battlesFragment.isInitialized) {
                    battlesFragment.refreshTournament(tournamentId, tournamentTypeTxt)
                }
                if (this::historyFragment.isInitialized) {
                    historyFragment.refreshTournament(tournamentId, tournamentTypeTxt)
                }
            }
        }
    }

    fun setWebUrl(url: String) {
        // The same URL does not reload. A new URL loads at once only when resumed; otherwise the
        // next refreshData uses it.
        if (webUrl == url) return
        webUrl = url
        if (isResumed) {
            refreshData()
        }
    }

    fun setTournament(type: String, id: String?, refresh: Boolean = false) {
        tournamentTypeTxt = type
        tournamentId = id
        // Without refresh, the values are only stored for the next refreshData.
        if (isResumed && refresh) {
            refreshData(refresh)
        }
    }

    fun onBattlesClick(v: View) {
        // Tapping the selected tab does nothing.
        if (v.isSelected) return

        switchFragment(battlesFragment)

        (findCachedView(R.id.btnBattles) as TextView).isSelected = true
        (findCachedView(R.id.btnHistory) as TextView).isSelected = false
    }

    fun onHistoryClick(v: View) {
        if (v.isSelected) return
        switchFragment(historyFragment)

        (findCachedView(R.id.btnHistory) as TextView).isSelected = true
        (findCachedView(R.id.btnBattles) as TextView).isSelected = false
    }

    /**
     * With battles current and history not yet added, this hides battles, adds history to fgInner
     * and shows it. Later switches only hide and show, so both children stay attached.
     */
    private fun switchFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()

        currentFragment?.let {
            if (it.isAdded) {
                transaction.hide(it)
            }
        }

        if (!fragment.isAdded) {
            transaction.add(R.id.fgInner, fragment)
        }

        transaction.show(fragment)

        transaction.commit()

        currentFragment = fragment
    }

    override fun onSelected(position: Int) {
        // This page is active when selected at position 3
        isActive = position == 3
        // The view counts as created when the fragment is resumed or its root layout can be found.
        val isViewCreated = isResumed || findCachedView(R.id.fragment_tournament) != null
        if (isViewCreated && isActive && !dataLoaded) {
            refreshData()
        }
    }

    override fun onToggled(isVisible: Boolean, position: Int) {
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: run {
            // This yields null before the view exists or after it is destroyed.
            val view = view?.findViewById<View>(id)
            view?.also {
                viewCache[id] = it
            }
        }
    }
}

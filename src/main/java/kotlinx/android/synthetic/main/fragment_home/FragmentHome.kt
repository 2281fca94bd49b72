/*
 * Extension properties give typed access to the views of layout fragment_home through the
 * fragment's root view rather than the activity. Each read searches that view again. The result is
 * forced with !!, so a read throws NullPointerException while view is null, before onCreateView
 * returns or after onDestroyView, and also when the id is missing from the layout.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.jalroLia.serveros.widget.TransLayout
import org.lorletix.cytrituu.R

// Views of layout fragment_home, looked up by id on the fragment's view (what the Kotlin Android Extensions plugin generated).

val Fragment.lottieSoccer: LottieAnimationView
    get() = view?.findViewById<LottieAnimationView>(R.id.lottieSoccer)!!

val Fragment.recyclerView: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.recyclerView)!!

val Fragment.ivCloseGuide: View
    get() = view?.findViewById<View>(R.id.ivCloseGuide)!!

/**
 * Typed as SwipeRefreshLayout so callers can set its listener and stop its spinner without a cast.
 */
val Fragment.swipeRefreshLayout: SwipeRefreshLayout
    get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!

val Fragment.clSearch: View
    get() = view?.findViewById<View>(R.id.clSearch)!!

val Fragment.transLayout: TransLayout
    get() = view?.findViewById<TransLayout>(R.id.transLayout)!!

val Fragment.clWorldCup: View
    get() = view?.findViewById<View>(R.id.clWorldCup)!!

val Fragment.ivSearch: View
    get() = view?.findViewById<View>(R.id.ivSearch)!!

val Fragment.ivWorldCup: View
    get() = view?.findViewById<View>(R.id.ivWorldCup)!!

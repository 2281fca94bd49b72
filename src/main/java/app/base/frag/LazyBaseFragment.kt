/*
 * Fragment base that caches its inflated root like BaseViewFragment but defers setup to
 * onViewCreated. An AtomicBoolean lets setup run only once per instance. Setup runs in the order
 * initListener, initView, initData, so listeners are wired before views are set up. A centered
 * custom toast helper is also provided.
 */
package app.base.frag

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.base.LayoutIds
import app.base.ViewIds
import java.util.concurrent.atomic.AtomicBoolean

abstract class LazyBaseFragment : Fragment() {
    private var rootView: View? = null

    /**
     * Set on the first onViewCreated and never reset here, so later view recreations skip setup.
     */
    val isViewInitialized = AtomicBoolean(false)

    @SuppressLint("ShowToast")
    fun showToast(msg: String?) {
        if (TextUtils.isEmpty(msg)) return

        // Any exception, including requireContext failing when detached, is swallowed and no toast
        // appears.
        try {
            val toast = Toast(requireContext().applicationContext)
            val view = LayoutInflater.from(requireContext().applicationContext)
                .inflate(LayoutIds.layoutToast, null)

            val tvMessage = view.findViewById<TextView>(ViewIds.tvToast)
            tvMessage.text = msg

            toast.view = view
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()

        } catch (ignore: Exception) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached root is detached from its previous parent before being returned again; the
        // parent loses all of its children.
        if (rootView != null) {
            val parent = rootView?.parent as ViewGroup?
            parent?.removeAllViews()
        } else {
            rootView = inflater.inflate(getLayoutId(), null)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the first onViewCreated for this instance continues past here; later calls with the
        // re-attached cached root return.
        if (isViewInitialized.get()) return

        isViewInitialized.set(true)
        initListener()
        initView()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()
}

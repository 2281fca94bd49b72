/*
 * Fragment base that inflates its layout once and keeps the same root view across view recreation.
 * initView, initData and initListener run only when that root is first inflated. A centered custom
 * toast helper is also provided.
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

abstract class BaseViewFragment : Fragment() {
    var rootView: View? = null
        private set

    @SuppressLint("ShowToast")
    fun showToast(msg: String?) {
        // Any exception is swallowed, including requireContext failing when the fragment is
        // detached, so the toast is silently dropped.
        try {
            // A null or empty message shows nothing.
            if (!TextUtils.isEmpty(msg)) {
                val toast = Toast(requireContext().applicationContext)
                val view = LayoutInflater.from(requireContext().applicationContext).inflate(LayoutIds.layoutToast, null)
                val tvToast = view.findViewById<TextView>(ViewIds.tvToast)
                tvToast.text = msg
                toast.view = view
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        } catch (ignore: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On view recreation the cached root is detached from its old parent so it can be returned
        // again. removeAllViews clears every child of that parent, not only rootView.
        if (rootView != null) {
            val parent = rootView?.parent as ViewGroup?
            parent?.removeAllViews()
        } else {
            // Inflated without a parent. The init methods run once per fragment instance, in the
            // order view, data, listener.
            rootView = inflater.inflate(getLayoutId(), null)
            initView()
            initData()
            initListener()
        }

        return rootView
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()
}

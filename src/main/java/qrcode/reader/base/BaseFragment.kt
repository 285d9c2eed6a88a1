/*
 * Base fragment that inflates getLayoutRes into its container without attaching it. It caches view
 * lookups until onDestroyView clears them, then calls the onViewCleared hook. It also shows or
 * hides the host BaseActivity's loading dialog.
 */
package qrcode.reader.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /** The page's layout, inflated in onCreateView. */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    private val cachedViews = HashMap<Int, View>()

    /** findViewById on this fragment's view, remembered per id until the view is destroyed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // Before onCreateView or after onDestroyView, getView is null, so this returns null and
        // stores nothing.
        val view = cachedViews[id] ?: getView()?.findViewById<View>(id)?.also { cachedViews[id] = it }
        return view as T?
    }

    open fun onViewCleared() {
    }

    /**
     * activity != null is checked before requireActivity, so that call cannot throw here; every
     * condition must hold for the result to be true.
     */
    fun isFragmentAlive(): Boolean =
        !isRemoving && activity != null && !requireActivity().isFinishing && !isDetached && isAdded && view != null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews.clear()
        onViewCleared()
    }

    /**
     * Does nothing when the host activity is not a BaseActivity, and the same holds for
     * hideActivityLoadingDialog.
     */
    fun showActivityLoadingDialog() {
        (activity as? BaseActivity)?.getLoadingDialogHelper()?.showDialog()
    }

    fun hideActivityLoadingDialog() {
        (activity as? BaseActivity)?.getLoadingDialogHelper()?.dismissDialog()
    }

}

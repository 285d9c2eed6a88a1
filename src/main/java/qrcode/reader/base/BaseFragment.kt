package qrcode.reader.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class BaseFragment : RxFragment() {
    @get:LayoutRes
    abstract val layoutRes: Int

    open fun onViewCleared() {
    }

    val isFragmentAlive: Boolean
        get() = !isRemoving && activity != null && !requireActivity().isFinishing && !isDetached && isAdded && view != null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses attachToRoot false because the fragment manager adds the returned view itself.
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super.onDestroyView(), once the view is already torn down.
        onViewCleared()
    }

    fun showActivityLoadingDialog() {
        (activity as? BaseActivity)?.getLoadingDialogHelper()?.showDialog()
    }

}

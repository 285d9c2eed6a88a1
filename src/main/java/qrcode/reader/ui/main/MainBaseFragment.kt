/*
 * Shared base for the main pager's pages. Subclasses supply refreshContent and handleBack.
 * backPressedCallback forwards to handleBack but starts disabled, so MainActivity's double-press
 * exit handles back until a subclass enables it. The helpers turn a bitmap into a half-transparent
 * QR background or a borderless badge logo.
 */
package qrcode.reader.ui.main

import android.graphics.Bitmap
import androidx.activity.OnBackPressedCallback
import app.scan.util.BitmapUtils
import com.github.sumimakito.awesomeqr.option.background.Background
import com.github.sumimakito.awesomeqr.option.background.StillBackground
import com.github.sumimakito.awesomeqr.option.logo.Logo
import qrcode.reader.base.BaseFragment

abstract class MainBaseFragment : BaseFragment() {
    abstract fun refreshContent()

    override fun onViewCleared() {

    }

    fun createBitmapStyle(bitmap: Bitmap) : Background{
        val backgroundImage: Background = StillBackground()
        backgroundImage.bitmap = bitmap
        backgroundImage.alpha = 0.5f;

        return backgroundImage
    }

    fun createBitmapOverlay(bitmap: Bitmap) : Logo{
        val bmOverlay = BitmapUtils.makeBadge(bitmap)

        val logoImage =  Logo()
        logoImage.bitmap = bmOverlay;
        logoImage.borderRadius = 0;
        logoImage.borderWidth = 0;
        logoImage.scale = 0.28F;

        return logoImage;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs the onViewCleared hook, empty here, after the base view teardown.
        onViewCleared()
    }

    /**
     * each fragment should consume back event.
     */
    abstract fun handleBack()

    protected val backPressedCallback: OnBackPressedCallback = object :
        OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        }
}

package qrcode.reader.ui.main

import android.graphics.Bitmap
import androidx.activity.OnBackPressedCallback
import app.scan.util.BitmapUtils
import qr.style.render.options.image.background.BackgroundImage
import qr.style.render.options.image.background.BitmapBackgroundImage
import qr.style.render.options.image.logo.LogoImage
import qrcode.reader.base.BaseFragment

/**
 * Base for every page in MainPagerAdapter.
 */
abstract class MainBaseFragment : BaseFragment() {
    abstract fun refreshContent()

    override fun onViewCleared() {

    }

    /**
     * Draws the bitmap behind the code at half opacity.
     */
    fun createBitmapStyle(bitmap: Bitmap) : BackgroundImage{
        val backgroundImage: BackgroundImage = BitmapBackgroundImage()
        backgroundImage.bitmap = bitmap
        backgroundImage.alpha = 0.5f;

        return backgroundImage
    }

    /**
     * The badged bitmap becomes a logo of size 0.28 with no padding around it.
     */
    fun createBitmapOverlay(bitmap: Bitmap) : LogoImage{
        val bmOverlay = BitmapUtils.makeBadge(bitmap)

        val logoImage =  LogoImage()
        logoImage.image = bmOverlay;
        logoImage.horizontalPadding = 0;
        logoImage.verticalPadding = 0;
        logoImage.size = 0.28F;

        return logoImage;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCleared runs after the view is torn down; the default does nothing.
        onViewCleared()
    }

    /**
     * each fragment should consume back event.
     */
    abstract fun handleBack()

    /**
     * Starts disabled. A page that enables it gets back presses in handleBack instead of
     * MainActivity's double-press exit.
     */
    protected val backPressedCallback: OnBackPressedCallback = object :
        OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        }
}

/*
 * Reacts to an observed value by picking QR colors, a logo and a background, rendering a QR image
 * of the activity's scanContent, and handing the result to the activity. Colors and image paths
 * come from the observed CustomQRCodeEntity when it is non-null. Otherwise they come from
 * LocalConfig's saved entity for VIP users whose createEntity is newer, or else fall back to black
 * on white. The paths are then matched against the activity's items and extraItems lists to build
 * the logo and background passed to AwesomeQrRenderer.
 */
package app.qrcode.scanresult

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.lifecycle.Observer
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.RenderResult
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import app.util2.DisplayUtils
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import timber.log.Timber

/**
 * Any non-null value is cast to CustomQRCodeEntity whatever T is, so the observed LiveData must
 * carry that type or null.
 */
class ScanResultObserver<T>(val activity: BaseScanResultActivity) : Observer<T> {
    override fun onChanged(data: T) {
        var logoPath: String? = null
        var backPath: String? = null
        if (data != null) {
            Timber.d("获取数据库二维码")
            (data as CustomQRCodeEntity).apply {
                // frontColor and backColor must be set on the entity; the non-null assertions
                // throw otherwise.
                activity.qrColors.dark = frontColor!!
                activity.qrColors.background = backColor!!
                logoPath = logoImage
                Timber.d("logo::::" + logoImage)
                backPath = backImage
            }
        } else {
            Timber.d("获取本地二维码")
            // The saved entity's timestamp must also be non-null or the assertion throws. For
            // example, createEntity timestamp 200 against saved 100 uses the saved style, while
            // equal timestamps use the defaults.
            if (LocalConfig.isVip && LocalConfig.customQRCodeEntity != null && activity.createEntity?.timestamp != null && activity.createEntity!!.timestamp!! > LocalConfig.customQRCodeEntity?.timestamp!!) {
                activity.qrColors.dark = (LocalConfig.customQRCodeEntity?.frontColor!!)
                activity.qrColors.background = (LocalConfig.customQRCodeEntity?.backColor!!)
                logoPath = LocalConfig.customQRCodeEntity?.logoImage
                backPath = LocalConfig.customQRCodeEntity?.backImage
            } else {
                // On this path logoPath and backPath stay null, so the searches below can only
                // match entries whose own path is null.
                Timber.d("获取默认二维码")
                activity.qrColors.dark = (activity.resources.getColor(R.color.colorBlack))
                activity.qrColors.background = (activity.resources.getColor(R.color.colorWhite))
            }
        }

        var oldItem: LogoPathEntity? = null
        // The loop never exits early, so the last match past indices 0 and 1 wins.
        activity.items.forEachIndexed { index, any ->
            val item = any as LogoPathEntity
            if (logoPath == item.logoPath && index != 0 && index != 1) {
                oldItem = item
            }
        }
        val logo = oldItem?.let {
            // Entries flagged showDelete are decoded from the file at logoPath; any other entry's
            // drawable must be a BitmapDrawable or the cast throws.
            if (it.showDelete == true && !logoPath.isNullOrEmpty()) {
                val logoBitmap = BitmapFactory.decodeFile(logoPath)
                activity.createScaledItem(logoBitmap, 0.28f)
            } else {
                activity.createScaledItem((it.drawable as BitmapDrawable).bitmap, 0.28f)
            }
        }

        var oldBackItem: BackgroundPathEntity? = null
        activity.extraItems.forEachIndexed { index, any ->
            val item = any as BackgroundPathEntity
            if (backPath == item.backPath && index != 0 && index != 1) {
                oldBackItem = item
            }
        }
        val backLogoParams = oldBackItem?.let {
            if (it.showDelete == true && !backPath.isNullOrEmpty()) {
                val logoBitmap = BitmapFactory.decodeFile(backPath)
                activity.createLogoParams(logoBitmap)
            } else {
                activity.createLogoParams((it.drawable as BitmapDrawable).bitmap)
            }
        }

        var bitmap: Bitmap? = null
        activity.scanContent?.let {
            var size = 0
            val style = activity.qrColors
            val logoRatio: Float
            // With a background, the light color is white and patterns are drawn at 0.35 scale;
            // without one, the light color is transparent and patterns keep full scale.
            if (backLogoParams != null) {
                style.light = activity.resources.getColor(R.color.colorWhite)
                logoRatio = 0.35f
                size = 120
            } else {
                style.light = activity.resources.getColor(R.color.colorTransparent)
                logoRatio = 1f
            }

            val config = RenderOption().apply {
                content = it
                this.size = DisplayUtils.dp2px(128)
                borderWidth = DisplayUtils.dp2px(8)
                // Level H keeps more redundancy, so the code can still be read when the logo
                // covers some modules.
                ecl = if (logo != null) ErrorCorrectionLevel.H else ErrorCorrectionLevel.M
                patternScale = logoRatio
                roundedPatterns = false
                clearBorder = false
                color = style
                background = backLogoParams
                this.logo = logo
            }
            // A failed render only prints the stack trace and leaves bitmap null.
            try {
                val renderedBitmap = AwesomeQrRenderer.render(config, size).bitmap
                if (renderedBitmap != null) {
                    bitmap = renderedBitmap
                } else {
                    val type = RenderResult.OutputType.GIF
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This runs even when scanContent is null or rendering failed, so showQRCode can receive
        // null.
        activity.bitmap = bitmap
        activity.showQRCode(activity.bitmap)
    }
}

/*
 * Renders the chosen saved code as a styled QR image and shares it. onChanged first sets colours
 * on the fragment's shared styleConfig and picks logo and background paths. It then looks those
 * paths up in the fragment's logo and background lists to build overlay images. Finally it passes
 * everything to AwesomeQrRenderer and hands the bitmap to ShareUtils. styleConfig is changed in
 * place and passed as the render colour, so its values stay on the fragment after each call.
 */
package app.scan.listeners

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.lifecycle.Observer
import com.github.sumimakito.awesomeqr.RenderResult
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainMyCodesFragment
import qrcode.reader.utils.ShareUtils
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import app.util2.DisplayUtils
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.background.Background as BackgroundImage
import com.github.sumimakito.awesomeqr.option.logo.Logo as LogoImage
import logging.core.Logger

/**
 * Renders the selected code with its saved style and shares it as an image.
 */
class MyCodesShareObserver(
    private val fragment: MainMyCodesFragment
): Observer<Any> {
    override fun onChanged(o: Any?) {
        // A non-null entity's own colours and images are used; null falls back to the VIP style
        // rules below.
        val customQRCodeEntity = o as CustomQRCodeEntity?

        var renderResult: RenderResult? = null

        var deleteLogoPath: String? = null
        var deleteBackgroundPath: String? = null

        if (customQRCodeEntity != null) {
            fragment.styleConfig.apply {
                // Both colours must be set on the entity, or this throws.
                this.dark = customQRCodeEntity.frontColor!!
                background = customQRCodeEntity.backColor!!
            }
            deleteLogoPath = customQRCodeEntity.logoImage
            Logger.log("logo::::" + deleteLogoPath)
            deleteBackgroundPath = customQRCodeEntity.backImage
        } else {
            if (LocalConfig.isVip) {
                if (LocalConfig.customQRCodeEntity != null) {
                    val selectedTimestamp = fragment.selectedEntity?.timestamp
                    // The stored VIP style applies only when the selected code is strictly newer:
                    // a selected timestamp of 200 against a stored 150 uses the stored style,
                    // while 150 against 150 gets the default black on white with no images.
                    if (selectedTimestamp != null &&
                        selectedTimestamp > LocalConfig.customQRCodeEntity?.timestamp!!
                    ) {
                        fragment.styleConfig.apply {
                            this.dark = LocalConfig.customQRCodeEntity?.frontColor!!
                            background = LocalConfig.customQRCodeEntity?.backColor!!
                        }
                        deleteLogoPath = LocalConfig.customQRCodeEntity?.logoImage
                        deleteBackgroundPath = LocalConfig.customQRCodeEntity?.backImage
                    } else {
                        fragment.styleConfig.apply {
                            this.dark = fragment.resources.getColor(R.color.colorBlack)
                            background = fragment.resources.getColor(R.color.colorWhite)
                        }
                        deleteBackgroundPath = null
                        deleteLogoPath = null
                    }
                } else {
                    fragment.styleConfig.apply {
                        this.dark = fragment.resources.getColor(R.color.colorBlack)
                        background = fragment.resources.getColor(R.color.colorWhite)
                    }
                    deleteBackgroundPath = null
                    deleteLogoPath = null
                }
            } else {
                // Non-VIP users get plain black on white with no logo or background.
                fragment.styleConfig.apply {
                    this.dark = fragment.resources.getColor(R.color.colorBlack)
                    background = fragment.resources.getColor(R.color.colorWhite)
                }
                deleteBackgroundPath = null
                deleteLogoPath = null
            }
        }

        var deleteLogoEntity: LogoPathEntity? = null

        // Entries at index 0 and 1 are never picked, so a path that matches one of them yields no
        // logo; when several entries match, the last one is kept because the loop does not stop.
        fragment.logoItems.forEachIndexed { index, logoPathEntity ->
            if (deleteLogoPath == logoPathEntity.logoPath) {
                if (index != 0 && index != 1) {
                    deleteLogoEntity = logoPathEntity
                }
            }
        }

        var logoImage: LogoImage? = null
        val deleteLogo = deleteLogoEntity
        if (deleteLogo != null) {
            val logo = deleteLogoEntity!!
            // A user-added entry (showDelete true) with a non-empty path is read from disk;
            // otherwise its drawable is used, which must be a BitmapDrawable or the cast throws.
            logoImage = if (logo.showDelete == true && deleteLogoPath != null && deleteLogoPath!!.isNotEmpty()) {
                val logoBitmap = BitmapFactory.decodeFile(deleteLogoPath)
                fragment.createBitmapOverlay(logoBitmap)
            } else {
                val drawable = deleteLogoEntity!!.drawable as BitmapDrawable
                val logoBitmap = drawable.bitmap
                fragment.createBitmapOverlay(logoBitmap)
            }
        }

        var deleteBackgroundEntity: BackgroundPathEntity? = null

        // Same lookup rules as for the logo: the first two entries are skipped and the last match
        // is kept.
        fragment.backgroundItems.forEachIndexed { index, backgroundPathEntity ->
            if (deleteBackgroundPath == backgroundPathEntity.backPath) {
                if (index != 0 && index != 1) {
                    deleteBackgroundEntity = backgroundPathEntity
                }
            }
        }

        var backgroundImage: BackgroundImage? = null
        val deleteBackground = deleteBackgroundEntity
        if (deleteBackground != null) {
            val background = deleteBackgroundEntity!!
            backgroundImage = if (background.showDelete == true && deleteBackgroundPath != null && deleteBackgroundPath!!.isNotEmpty()) {
                val backgroundBitmap = BitmapFactory.decodeFile(deleteBackgroundPath)
                fragment.createBitmapStyle(backgroundBitmap)
            } else {
                val drawable = deleteBackgroundEntity!!.drawable as BitmapDrawable
                val backgroundBitmap = drawable.bitmap
                fragment.createBitmapStyle(backgroundBitmap)
            }
        }

        val content = fragment.selectedEntity?.text
        // If no code is selected, nothing is rendered and renderResult stays null, so nothing is
        // shared.
        if (content != null) {
            var pad = 0
            fragment.styleConfig.apply {
                val logoScale: Float
                // With a background image, the light colour is opaque white, the pattern scale is
                // 0.35 and render gets a padding of 120; without one, the light colour is
                // transparent, the scale is 1 and the padding is 0.
                if (backgroundImage != null) {
                    this.light = fragment.resources.getColor(R.color.colorWhite)
                    logoScale = 0.35f
                    pad = 120
                } else {
                    this.light = fragment.resources.getColor(R.color.colorTransparent)
                    logoScale = 1f
                }

                val qrConfig = RenderOption()
                qrConfig.apply {
                    this.content = content
                    size = DisplayUtils.dp2px(128)
                    borderWidth = DisplayUtils.dp2px(8)
                    // A logo covers some modules, so level H, the highest error correction, keeps
                    // the code readable; without a logo, M is used.
                    this.ecl = if (logoImage != null) {
                        ErrorCorrectionLevel.H
                    } else {
                        ErrorCorrectionLevel.M
                    }
                    this.patternScale = logoScale
                    clearBorder = false
                    color = fragment.styleConfig
                    this.background = backgroundImage
                    this.logo = logoImage
                }

                // A render failure is caught and leaves renderResult null, which skips sharing.
                renderResult = try {
                    AwesomeQrRenderer.render(qrConfig, pad)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

        renderResult?.bitmap?.also {
            ShareUtils.shareImage(fragment.requireContext(), it)
        }
    }
}

/*
 * Applies an observed saved style to the custom QR editor activity. It sets the colors and pushes
 * them into both color adapters, stores logoPath and backPath, and selects the matching logo and
 * background entries. It then rebuilds logoImage and backgroundImage and calls createQrCode.
 * Unlike the scan-result observer, this one has no VIP check and also uses LocalConfig's saved
 * entity when the activity has no createEntity. The default branch resets only the colors, so
 * paths already held by the activity still drive the selection.
 */
package app.scan.listeners

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.lifecycle.Observer
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.CustomQrcodeActivity
import timber.log.Timber

class CustomQrcodeObserver<T>(val activity: CustomQrcodeActivity) : Observer<T> {
    override fun onChanged(data: T) {
        if (data != null) {
            (data as CustomQRCodeEntity).apply {
                activity.colors.dark = frontColor!!
                activity.colors.background = backColor!!
                activity.frontColorAdapter.setColor(activity.colors.dark)
                activity.backColorAdapter.setColor(activity.colors.background)
                activity.logoPath = logoImage
                Timber.d("insertId::::" + activity.insertId + ":::" + frontColor)
                activity.backPath = backImage
            }
        } else {
            // Uses the saved style only when createEntity is newer. For example, createEntity
            // timestamp 300 against saved 250 takes this branch, while 250 against 300 falls to
            // the defaults.
            if (LocalConfig.customQRCodeEntity != null && activity.createEntity?.timestamp != null && activity.createEntity!!.timestamp!! > LocalConfig.customQRCodeEntity?.timestamp!!) {
                activity.colors.dark = LocalConfig.customQRCodeEntity?.frontColor!!
                activity.colors.background = LocalConfig.customQRCodeEntity?.backColor!!
                activity.frontColorAdapter.setColor(activity.colors.dark)
                activity.backColorAdapter.setColor(activity.colors.background)
                activity.logoPath = LocalConfig.customQRCodeEntity?.logoImage
                Timber.d("logo::::" + activity.logoPath)
                activity.backPath = LocalConfig.customQRCodeEntity?.backImage
            } else if (LocalConfig.customQRCodeEntity != null && activity.createEntity == null) {
                activity.colors.dark = LocalConfig.customQRCodeEntity?.frontColor!!
                activity.colors.background = LocalConfig.customQRCodeEntity?.backColor!!
                activity.frontColorAdapter.setColor(activity.colors.dark)
                activity.backColorAdapter.setColor(activity.colors.background)
                activity.logoPath = LocalConfig.customQRCodeEntity?.logoImage
                Timber.d("logo::::" + activity.logoPath)
                activity.backPath = LocalConfig.customQRCodeEntity?.backImage
            } else {
                // logoPath and backPath are not cleared here, so earlier values on the activity
                // remain in effect below.
                activity.colors.dark = activity.resources.getColor(R.color.colorBlack)
                activity.colors.background = activity.resources.getColor(R.color.colorWhite)
            }
        }

        // Select every match, but only use the first one past the two built-in entries
        var oldItem: LogoPathEntity? = null
        // A null or empty path skips selection, so logoImage keeps whatever it held before.
        if (!activity.logoPath.isNullOrEmpty()) {
            // The labeled run lets return@loop end the whole iteration; a plain return from the
            // forEach lambda would only skip to the next element.
            run loop@{
                // A match at index 0 or 1 still moves the selection but leaves oldItem null, so
                // logoImage keeps its previous value.
                activity.logoAdapter.data.forEachIndexed { index, any ->
                    val item = any as LogoPathEntity
                    if (activity.logoPath == item.logoPath) {
                        activity.logoAdapter.setSelectedPosition(index)
                        activity.logoAdapter.notifyDataSetChanged()
                        if (index != 0 && index != 1) {
                            oldItem = item
                            return@loop
                        }
                    }
                }
            }
        }
        oldItem?.apply {
            // User-added entries flagged showDelete are loaded from the file path; built-in ones
            // reuse their drawable, which must be a BitmapDrawable.
            if (this.showDelete == true && !activity.logoPath.isNullOrEmpty()) {
                val oldIcon = BitmapFactory.decodeFile(activity.logoPath)
                activity.logoImage =
                    activity.createScaledItem(oldIcon)
            } else {
                activity.logoImage =
                    activity.createScaledItem((this.drawable as BitmapDrawable).bitmap)
            }
        }


        var oldBackItem: BackgroundPathEntity? = null
        if (!activity.backPath.isNullOrEmpty()) {
            run loop@{
                // This mirrors the logo search but sets selectedPosition directly, then tests that
                // just-assigned value instead of index.
                activity.backAdapter.data.forEachIndexed { index, any ->
                    val item = any as BackgroundPathEntity
                    if (activity.backPath == item.backPath) {
                        activity.backAdapter.selectedPosition = index
                        activity.backAdapter.notifyDataSetChanged()

                        if (activity.backAdapter.selectedPosition != 0 && activity.backAdapter.selectedPosition != 1) {
                            oldBackItem = item
                            return@loop
                        }
                    }
                }
            }
        }
        oldBackItem?.apply {
            if (this.showDelete == true && !activity.backPath.isNullOrEmpty()) {
                val oldIcon = BitmapFactory.decodeFile(activity.backPath)
                activity.backgroundImage = activity.createLogoParams(oldIcon)
                // A background loaded from a file renders at once and returns from onChanged, so
                // createQrCode is not called a second time below.
                activity.createQrCode(activity.colors, activity.backgroundImage, activity.logoImage)
                return
            } else {
                // This branch falls through to the final createQrCode call with the new
                // backgroundImage.
                activity.backgroundImage =
                    activity.createLogoParams((this.drawable as BitmapDrawable).bitmap)
            }
        }

        // This is also reached when no background matched, and it reuses the current backgroundImage and
        // logoImage.
        activity.createQrCode(activity.colors, activity.backgroundImage, activity.logoImage)
    }
}

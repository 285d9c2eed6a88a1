/*
 * Binds history records to list rows, each showing either a product image or a colored type icon,
 * a title, a formatted date, and a more button or a select checkbox. Selection lives in each
 * entity's selected flag: selectAll and changeSelectMode change the flag across all of data and
 * then redraw every row, while row taps in select mode flip a single flag. Outside select mode,
 * row taps go to onItemClickListener and the more button goes to onMoreClickListener. The payload
 * overload of convert only rewrites the OTP text from tempKey, so a caller can refresh codes
 * without rebinding the whole row.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import app.scan.util.BarcodeHelper
import app.scan.util.TextFormatUtils

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout
import com.google.zxing.client.result.ParsedResultType

import java.text.SimpleDateFormat
import java.util.Locale

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.ui.view.CountdownIndicator
import qrcode.reader.views.gradient.GradientConstraintLayout

class HistoryAdapter(
    isEnableLeft: Boolean
) : BaseQuickAdapter<HistoryEntity, BaseViewHolder>(R.layout.item_history) {

    /**
     * Read both when a row is bound and when it is tapped, so assigning it directly leaves already
     * drawn rows stale until they rebind; changeSelectMode sets it and also redraws.
     */
    var selectMode = false
    var onMoreClickListener: ((entity: HistoryEntity) -> Unit)? = null
    var onItemClickListener: ((entity: HistoryEntity, position: Int) -> Unit)? = null
    var onSelectChangeListener: ((entity: HistoryEntity) -> Unit)? = null
    /**
     * Starts as true but is always overwritten in init by the constructor argument, so the value
     * passed to the constructor is what convert applies.
     */
    var enableLeftSlide = true
    init {
        this.enableLeftSlide = isEnableLeft
    }

    /**
     * Marks or unmarks every entity without calling onSelectChangeListener, then redraws all rows
     * so their checkboxes match the flags.
     */
    fun selectAll(isSelectAll: Boolean) {
        data.forEach {
            it.selected = isSelectAll
        }
        notifyDataSetChanged()
    }

    /**
     * Leaving select mode clears every flag, so the next time it is entered no row starts checked;
     * entering it keeps any flags already set.
     */
    fun changeSelectMode(isShow: Boolean) {
        selectMode = isShow
        if (!selectMode) {
            data.forEach {
                it.selected = false
            }
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: HistoryEntity) {
        val entity = item
        with(holder.itemView) {
            // Set on every bind because rows are recycled and would otherwise keep the slide state
            // of a previous item.
            findViewById<SlideLayout>(R.id.slideLayout).setEnable(enableLeftSlide)
            // Each branch sets the visibility of both cvProduct and imageType, so a recycled row
            // never shows the product image and the type icon from two different items.
            if (!entity.productImage.isNullOrEmpty()) {
                findViewById<CardView>(R.id.cvProduct).isVisible = true

                val clImageTypeBackground = findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                findViewById<ImageView>(R.id.imageType).isGone = true
                clImageTypeBackground.setGradientSolidColor(resources.getColor(
                    R.color.colorTransparent))

                // Load product image with Glide
                Glide.with(this)
                    .load(entity.productImage ?: "")
                    .into(findViewById<ImageView>(R.id.ivProduct))

            } else {
                findViewById<CardView>(R.id.cvProduct).isGone = true

                val clImageTypeBackground = findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                findViewById<ImageView>(R.id.imageType).isInvisible = false

                // Colors vary by parsed type only for QR_CODE and DATA_MATRIX, compared through
                // the string form of format; every other format gets the same neutral color as
                // PRODUCT.
                val color = if (entity.format.toString() == "QR_CODE" || entity.format.toString() == "DATA_MATRIX") {
                    when (entity.type) {
                        ParsedResultType.ADDRESSBOOK -> {
                            resources.getColor(R.color.color_ffffedd9)
                        }
                        ParsedResultType.EMAIL_ADDRESS -> {
                            resources.getColor(R.color.color_ffffedd9)
                        }
                        ParsedResultType.PRODUCT -> {
                            resources.getColor(R.color.color_ffe2e2e7)
                        }
                        // Checks run in order and the first match wins, with contains matching
                        // anywhere in the text. For example, a text holding both twitter.com and
                        // youtu.be takes the first branch. A thrown exception falls back to the
                        // same color as the final else.
                        ParsedResultType.URI -> {
                            try {
                                if (entity.text?.contains("facebook.com") == true || entity.text?.contains("twitter.com") == true ) {
                                    resources.getColor(R.color.color_ffe2efff)
                                } else if (entity.text?.contains("youtu.be") == true || entity.text?.contains("instagram.com") == true ) {
                                    resources.getColor(R.color.color_ffffe9ed)
                                } else if (entity.text?.startsWith("viber:") == true) {
                                    resources.getColor(R.color.color_ffe6e2ff)
                                } else if (entity.text?.startsWith("whatsapp:") == true) {
                                    resources.getColor(R.color.color_ffddf5e2)
                                } else if (entity.text?.startsWith("geo:") == true) {
                                    resources.getColor(R.color.color_ffffe9ed)
                                } else if (entity.text?.startsWith("otpauth:") == true) {
                                    resources.getColor(R.color.color_ffe2e5ff)
                                } else if (entity.text?.startsWith("spotify:search:") == true) {
                                    resources.getColor(R.color.color_ffddf5e2)
                                }  else {
                                    resources.getColor(R.color.color_ffffe9ed)
                                }
                            } catch (e: Exception) {
                                resources.getColor(R.color.color_ffffe9ed)
                            }
                        }
                        ParsedResultType.TEXT -> {
                            // A TEXT entry with the spotify search prefix gets the same color as
                            // the matching URI case and TEL.
                            if (entity.text?.startsWith("spotify:search:") == true) {
                                resources.getColor(R.color.color_ffddf5e2)
                            } else {
                                resources.getColor(R.color.color_ffe2e5ff)
                            }
                        }
                        ParsedResultType.GEO -> {
                            resources.getColor(R.color.color_ffffe9ed)
                        }
                        ParsedResultType.TEL -> {
                            resources.getColor(R.color.color_ffddf5e2)
                        }
                        ParsedResultType.SMS -> {
                            resources.getColor(R.color.color_ffe6e2ff)
                        }
                        ParsedResultType.CALENDAR -> {
                            resources.getColor(R.color.color_ffe6e2ff)
                        }
                        ParsedResultType.WIFI -> {
                            resources.getColor(R.color.color_ffe2e5ff)
                        }
                        // A null type and any type not listed above share the PRODUCT color.
                        null -> {
                            resources.getColor(R.color.color_ffe2e2e7)
                        }
                        else -> {
                            resources.getColor(R.color.color_ffe2e2e7)
                        }
                    }
                } else {
                    resources.getColor(R.color.color_ffe2e2e7)
                }
                clImageTypeBackground.setGradientSolidColor(color)
            }

            // Set the icon for the code type
            findViewById<ImageView>(R.id.imageType).setImageResource(BarcodeHelper.getHistoryIconRes(entity))

            // The title comes from the first of these that applies: the product name, then an
            // otpauth text, then the parsed display value. Every branch sets the visibility of
            // both OTP views so that recycled rows stay consistent.
            if (!entity.productName.isNullOrEmpty()) {
                // Hide OTP elements
                findViewById<TextView>(R.id.tvOtpCode).isGone = true
                findViewById<CountdownIndicator>(R.id.countdownIcon).isGone = true
                findViewById<TextView>(R.id.historyTitle).text = entity.productName
            } else if (entity.text != null && entity.text?.startsWith("otpauth:") == true) {
                // tempKey holds the current code. When it is empty, no code can be shown, so the
                // title becomes the error string and the OTP views are hidden.
                if (!entity.tempKey.isNullOrEmpty()) {
                    // Show OTP code and countdown timer
                    findViewById<TextView>(R.id.tvOtpCode).isVisible = true
                    findViewById<CountdownIndicator>(R.id.countdownIcon).isVisible = true
                    
                    // Set the initial OTP code
                    val code = entity.tempKey
                    // The code is shown split by splitIntoHalves, the same formatting the payload
                    // overload uses for later refreshes.
                    val formattedCode = TextFormatUtils.splitIntoHalves(code)
                    findViewById<TextView>(R.id.tvOtpCode).text = formattedCode

                    findViewById<TextView>(R.id.historyTitle).text = entity.getIssuer(context, entity.text)


                } else {
                    // Hide OTP elements
                    findViewById<TextView>(R.id.tvOtpCode).isGone = true
                    findViewById<CountdownIndicator>(R.id.countdownIcon).isGone = true
                    findViewById<TextView>(R.id.historyTitle).text = context.getString(R.string.error)
                }
            } else {
                findViewById<CountdownIndicator>(R.id.countdownIcon).isGone = true
                findViewById<TextView>(R.id.tvOtpCode).isGone = true
                // When type is null, the let yields null and the title text is cleared.
                findViewById<TextView>(R.id.historyTitle).text = entity.type?.let { entity.getDisplayValue(it) }
            }

            // Locale.ENGLISH keeps month names in English whatever the device locale is; the
            // pattern gives a two-digit day, the full month name and a four-digit year.
            val date = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(entity.timestamp)
            findViewById<TextView>(R.id.tvDate).text = date
             // The checkbox and the more button are shown in turn, never both, depending on
             // selectMode.
             findViewById<ImageView>(R.id.checkButton).isVisible = selectMode
            findViewById<ImageView>(R.id.ivMore).isVisible = !selectMode
            findViewById<ImageView>(R.id.checkButton).isSelected = entity.selected
            // The click handler is on the whole row. In select mode the checkbox view is toggled
            // first and its state is copied to the entity, so the model matches what the user sees
            // before the listener runs.
            clickWithTrigger {
                if (selectMode) {
                    findViewById<ImageView>(R.id.checkButton).isSelected = !findViewById<ImageView>(R.id.checkButton).isSelected
                    entity.selected = findViewById<ImageView>(R.id.checkButton).isSelected
                    onSelectChangeListener?.invoke(entity)
                } else {
                    // adapterPosition is read at click time, not bind time, so it reflects later
                    // moves; RecyclerView returns NO_POSITION (-1) if the row no longer maps to an
                    // item.
                    onItemClickListener?.invoke(entity, holder.adapterPosition)
                }
            }
            // The more button gets its own handler, but it is hidden in select mode, so it can
            // only fire outside select mode.
            findViewById<ImageView>(R.id.ivMore).clickWithTrigger {
                onMoreClickListener?.invoke(entity)
            }
        }
    }

    /**
     * The payload contents are ignored: any non-empty list only rewrites tvOtpCode, and an empty
     * list changes nothing here.
     */
    override fun convert(holder: BaseViewHolder, item: HistoryEntity, payloads: List<Any>) {
        val entity = item
        if (payloads.isNotEmpty()) {
            // Update only the OTP code
            holder.itemView.findViewById<TextView>(R.id.tvOtpCode).text =
                TextFormatUtils.splitIntoHalves(entity.tempKey)
        }
    }
}

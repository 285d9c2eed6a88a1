/*
 * Binds each HistoryEntity into the item_history row for a list that mixes scan records and
 * folders. Each bind picks one of three looks: a folder row when the entity has a folderId, a
 * no-name-folder row when that constructor flag is set, or a scan row whose icon, tint, title and
 * one-time-code views depend on the barcode format, parsed type and text. Selection mode is state
 * shared by all rows: in it a tap toggles the row's check and reports through onItemCheck,
 * otherwise it reports through onItemClick. The payload overload only rewrites the code text, so a
 * caller can refresh codes without a full rebind.
 */
package qrcode.reader.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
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

/**
 * isEnableLeft turns the swipe of each row's SlideLayout on or off, and isShowMore gates the more
 * icon. isShowNoNameFolder makes rows without a folderId use the folder look. The two nullable
 * flags are compared with == true, so null behaves like false.
 */
class HistoryAndFolderAdapter(
    private var isEnableLeft: Boolean,
    private var isShowMore: Boolean? = true,
    private var isShowNoNameFolder: Boolean? = false
) :
    BaseQuickAdapter<HistoryEntity, BaseViewHolder>(R.layout.item_history) {

    /**
     * Leaving selection mode clears every entity's selected flag, so no stale checks reappear
     * later; notifyDataSetChanged then rebinds all rows, so check buttons and more icons switch
     * visibility together.
     */
    var isSelectionModePublic = false
        set(value) {
            field = value
            if (!value) data?.forEach { it.selected = false }
            notifyDataSetChanged()
        }

    /**
     * Set by the owner before rows are tapped; a null handler makes the matching tap do nothing.
     */
    var onMoreClick: ((HistoryEntity) -> Unit)? = null
    var onItemClick: ((HistoryEntity, Int) -> Unit)? = null
    var onItemCheck: ((HistoryEntity) -> Unit)? = null


    /**
     * Views are looked up on every bind and every branch sets each view's visibility, because
     * recycled rows keep whatever state the previous item left.
     */
    override fun convert(holder: BaseViewHolder, item: HistoryEntity) {
        with(holder.itemView) {
            val slideLayout = findViewById<SlideLayout>(R.id.slideLayout)
            slideLayout.setEnable(isEnableLeft)

            // A folder row shows the folder icon on a transparent background and uses the folder
            // name as its title.
            if (item.folderId != null) {
                findViewById<ImageView>(R.id.imageFolder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageType).visibility = View.GONE
                findViewById<CardView>(R.id.cvProduct).visibility = View.GONE
                findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.GONE
                findViewById<TextView>(R.id.tvOtpCode).visibility = View.GONE
                findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                    .setGradientSolidColor(context.resources.getColor(R.color.colorTransparent))
                findViewById<ImageView>(R.id.imageFolder).setImageResource(R.drawable.icon_folder)
                findViewById<TextView>(R.id.historyTitle).text = item.folderName
            } else if (isShowNoNameFolder == true) {
                findViewById<ImageView>(R.id.imageFolder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageType).visibility = View.GONE
                findViewById<CardView>(R.id.cvProduct).visibility = View.GONE
                findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.GONE
                findViewById<TextView>(R.id.tvOtpCode).visibility = View.GONE
                findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                    .setGradientSolidColor(context.resources.getColor(R.color.colorTransparent))
                if (item.productImage.isNullOrBlank().not()) {
                    val resId = item.productImage?.toInt() ?: 0
                    findViewById<ImageView>(R.id.imageFolder).setImageResource(resId)
                } else {
                    findViewById<ImageView>(R.id.imageFolder).setImageResource(R.drawable.icon_folder)
                }
                findViewById<TextView>(R.id.historyTitle).text = item.folderName
            } else {
                findViewById<ImageView>(R.id.imageFolder).visibility = View.GONE
                findViewById<ImageView>(R.id.imageType).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvProduct).visibility = View.VISIBLE
                // Glide loads productImage into ivProduct, and the type background is made
                // transparent so no tint shows around the card.
                if (!item.productImage.isNullOrEmpty()) {
                    findViewById<CardView>(R.id.cvProduct).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageType).visibility = View.GONE
                    findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                        .setGradientSolidColor(context.resources.getColor(R.color.colorTransparent))
                    Glide.with(this).load(item.productImage ?: "")
                        .into(findViewById<ImageView>(R.id.ivProduct))
                } else {
                    findViewById<CardView>(R.id.cvProduct).visibility = View.GONE
                    findViewById<ImageView>(R.id.imageType).visibility = View.VISIBLE
                    // Tints depend on parsed type only for QR_CODE and DATA_MATRIX; every other
                    // format gets color_ffe2e2e7.
                    val colorRes = if (item.format.toString() == "QR_CODE" || item.format.toString() == "DATA_MATRIX") {
                        when (item.type) {
                            ParsedResultType.ADDRESSBOOK -> {
                                context.resources.getColor(R.color.color_ffffedd9)
                            }
                            ParsedResultType.EMAIL_ADDRESS -> {
                                context.resources.getColor(R.color.color_ffffedd9)
                            }
                            ParsedResultType.PRODUCT -> {
                                context.resources.getColor(R.color.color_ffe2e2e7)
                            }
                            ParsedResultType.URI -> {
                                try {
                                    when {
                                        item.text?.contains("facebook.com") == true || item.text?.contains(
                                            "twitter.com"
                                        ) == true -> context.resources.getColor(R.color.color_ffe2efff)
                                        item.text?.contains("youtu.be") == true || item.text?.contains(
                                            "instagram.com"
                                        ) == true -> context.resources.getColor(R.color.color_ffffe9ed)
                                        item.text?.startsWith("viber:") == true -> context.resources.getColor(
                                            R.color.color_ffe6e2ff
                                        )
                                        item.text?.startsWith("whatsapp:") == true -> context.resources.getColor(
                                            R.color.color_ffddf5e2
                                        )
                                        item.text?.startsWith("geo:") == true -> context.resources.getColor(
                                            R.color.color_ffffe9ed
                                        )
                                        item.text?.startsWith("otpauth:") == true -> context.resources.getColor(
                                            R.color.color_ffe2e5ff
                                        )
                                        item.text?.startsWith("spotify:search:") == true -> context.resources.getColor(
                                            R.color.color_ffddf5e2
                                        )
                                        else -> context.resources.getColor(R.color.color_ffffe9ed)
                                    }
                                } catch (e: Exception) {
                                    context.resources.getColor(R.color.color_ffffe9ed)
                                }
                            }
                            // Plain text gets the same tint as a spotify search URI when it
                            // carries that prefix; otherwise it gets color_ffe2e5ff.
                            ParsedResultType.TEXT -> {
                                when {
                                    item.text?.startsWith("spotify:search:") == true -> context.resources.getColor(
                                        R.color.color_ffddf5e2
                                    )
                                    else -> context.resources.getColor(R.color.color_ffe2e5ff)
                                }
                            }
                            ParsedResultType.GEO -> {
                                context.resources.getColor(R.color.color_ffffe9ed)
                            }
                            ParsedResultType.TEL -> {
                                context.resources.getColor(R.color.color_ffddf5e2)
                            }
                            ParsedResultType.SMS -> {
                                context.resources.getColor(R.color.color_ffe6e2ff)
                            }
                            ParsedResultType.CALENDAR -> {
                                context.resources.getColor(R.color.color_ffe6e2ff)
                            }
                            ParsedResultType.WIFI -> {
                                context.resources.getColor(R.color.color_ffe2e5ff)
                            }
                            else -> {
                                context.resources.getColor(R.color.color_ffe2e2e7)
                            }
                        }
                    } else {
                        context.resources.getColor(R.color.color_ffe2e2e7)
                    }
                    findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
                        .setGradientSolidColor(colorRes)
                }
                // The type icon is set from BarcodeHelper even when the view was just hidden for a
                // product picture, so it is ready if the row is reused.
                findViewById<ImageView>(R.id.imageType)
                    .setImageResource(BarcodeHelper.getHistoryIconRes(item))
                // Title precedence: the product name first, then one-time-code handling for
                // "otpauth:" texts, then the entity's display value for its parsed type. A null
                // type leaves the title null.
                if (!item.productName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvOtpCode).visibility = View.GONE
                    findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.historyTitle).text = item.productName
                } else {
                    if (item.text?.startsWith("otpauth:") == true) {
                        // tempKey holds the current code. When it is present, the code and
                        // countdown are shown and the issuer becomes the title; when it is empty,
                        // the row shows the error string instead.
                        if (!item.tempKey.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvOtpCode).visibility = View.VISIBLE
                            findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.VISIBLE
                            val tempKey = TextFormatUtils.splitIntoHalves(
                                item.tempKey
                            )
                            findViewById<TextView>(R.id.tvOtpCode).text = tempKey
                            findViewById<TextView>(R.id.historyTitle).text =
                                item.getIssuer(context = context, item.text)
                        } else {
                            findViewById<TextView>(R.id.tvOtpCode).visibility = View.GONE
                            findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.GONE
                            findViewById<TextView>(R.id.historyTitle).text =
                                context.getString(R.string.error)
                        }
                    } else {
                        findViewById<TextView>(R.id.tvOtpCode).visibility = View.GONE
                        findViewById<CountdownIndicator>(R.id.countdownIcon).visibility = View.GONE
                        findViewById<TextView>(R.id.historyTitle).text =
                            item.type?.let { item.getDisplayValue(it) }
                    }
                }
            }
            // The pattern gives day, full English month name and four-digit year; Locale.ENGLISH
            // keeps month names the same whatever the device language.
            val formatter = SimpleDateFormat(
                "dd MMMM yyyy",
                Locale.ENGLISH
            )
            val creationTime = formatter.format(item.timestamp)
            if (item.folderId != null) {
                // itemCount is text and is parsed, then reduced by one before it is shown. "3"
                // yields 2 and the plural "files" string; "2" yields 1 and the singular "file"
                // string.
                val subItemCount = item.itemCount?.toInt()?.minus(1)
                if ((subItemCount ?: 0) > 1) {
                    findViewById<TextView>(R.id.tvDate).text =
                        creationTime + "・" + subItemCount.toString() + " " + context.resources.getString(
                            R.string.files
                        )
                } else {
                    findViewById<TextView>(R.id.tvDate).text =
                        creationTime + "・" + subItemCount.toString() + " " + context.resources.getString(
                            R.string.file
                        )
                }
            } else {
                // No-name-folder rows show the raw itemCount text with the plural label and no
                // date.
                if (isShowNoNameFolder == true) {
                    findViewById<TextView>(R.id.tvDate).text =
                        item.itemCount + " " + context.resources.getString(R.string.files)
                } else {
                    findViewById<TextView>(R.id.tvDate).text =
                        creationTime
                }
            }
            // In selection mode the check button replaces the more icon; with isShowMore off the
            // more icon stays hidden in both modes.
            findViewById<ImageView>(R.id.checkButton).visibility =
                if (isSelectionModePublic) View.VISIBLE else View.GONE
            if (isShowMore == true) {
                findViewById<ImageView>(R.id.ivMore).visibility =
                    if (!isSelectionModePublic) View.VISIBLE else View.GONE
            } else {
                findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            }
            // Restores the check state from the entity, since the view's own selected flag would
            // otherwise carry over from the previous item bound to this holder.
            findViewById<ImageView>(R.id.checkButton).isSelected = item.selected

            // The whole row is the click target. In selection mode the toggled state is copied
            // into item.selected so it survives rebinds and is visible to the onItemCheck handler.
            clickWithTrigger {
                if (isSelectionModePublic) {
                    findViewById<ImageView>(R.id.checkButton).isSelected = !findViewById<ImageView>(R.id.checkButton).isSelected
                    item.selected = findViewById<ImageView>(R.id.checkButton).isSelected
                    onItemCheck?.invoke(item)
                } else {
                    // adapterPosition is read at click time rather than bind time, so it reflects
                    // moves since the bind; RecyclerView returns NO_POSITION (-1) for a holder no
                    // longer attached to the adapter.
                    onItemClick?.invoke(item, holder.adapterPosition)
                }
            }
            // The more icon gets its own listener, so its taps report the entity through
            // onMoreClick instead of going to the row handler.
            findViewById<ImageView>(R.id.ivMore).clickWithTrigger {
                onMoreClick?.invoke(item)
            }
        }
    }

    // Override method to handle partial updates
    override fun convert(holder: BaseViewHolder, item: HistoryEntity, payloads: List<Any>) {
        // Any non-empty payload is treated as a code refresh: only the code text is rewritten from
        // the current tempKey, leaving every other view as bound. With an empty payload list this
        // override changes nothing.
        if (payloads.isNotEmpty()) {
            with(holder.itemView) {
                findViewById<TextView>(R.id.tvOtpCode).text = TextFormatUtils.splitIntoHalves(item.tempKey)
            }
        }
    }
}

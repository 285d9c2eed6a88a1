/*
 * Binds created-code history entries to swipeable rows. Each row gets a color and icon chosen by
 * its code type, plus its formatted text and date, and row, share, delete and more taps go to
 * listener lambdas that the owner sets. Rows opened by swipe are tracked in slideOpenViews, keyed
 * by entity id. convert closes any recycled row whose item is not in that map,
 * closeOtherSlideLayouts collapses the others, and remove drops an entry before its item leaves
 * the list. Edit mode, switched by setEditMode, disables swiping, swaps the more button for a
 * check button and turns row taps into selection toggles kept in each entity's selected flag.
 */
package qrcode.reader.ui.main

import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.d.lib.slidelayout.SlideLayout

import common.utils.ext.res.getResColor

import java.text.SimpleDateFormat
import java.util.Locale

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.views.gradient.GradientConstraintLayout

import app.scan.listeners.SlideStateListener

class CreateHistoryAdapter(isEnableLeft: Boolean) :
    BaseQuickAdapter<CreateEntity, BaseViewHolder>(R.layout.item_history, null) {
    /**
     * Maps an entity id to the SlideLayout of the row showing it while that row is open. Because
     * rows are recycled, convert relies on this map, not on the view's own state, to decide
     * whether a bound row must start closed.
     */
    @JvmField
    val slideOpenViews = HashMap<Int, SlideLayout>()

    // Closes every open slide layout except the one of the item at pos; true if none stays open
    fun closeOtherSlideLayouts(pos: Int): Boolean {
        // An out-of-range pos gives null, and no Int key equals a null id, so every tracked layout
        // is closed and the method returns true.
        val model = data.getOrNull(pos)

        // With nothing tracked the method returns false at once, even though no row is open.
        return if (slideOpenViews.size > 0) {
            // Matching entries are set aside and put back after clear, so the map is not changed
            // while its entries are being iterated.
            val tmpList = mutableListOf<MutableMap.MutableEntry<Int, SlideLayout>>()

            slideOpenViews.entries.forEach {
                if (it.key != model?.id) {
                    it.value.setOpen(false, true)
                } else {
                    tmpList.add(it)
                }
            }
            slideOpenViews.clear()

            if (tmpList.isNotEmpty()) {
                tmpList.forEach {
                    slideOpenViews[it.key] = it.value
                }
            }

            // Example: with tracked ids 5 and 9 and pos pointing at id 9, row 5 closes, the map
            // keeps only 9 and the result is false. If pos points at id 3, both close, the map
            // ends empty and the result is true.
            tmpList.size == 0
        } else {
            false
        }
    }

    override fun remove(model: CreateEntity) {
        // Dropping the entry first keeps the map from holding a layout for an item that is no
        // longer in the data.
        slideOpenViews.remove(model.id)
        super.remove(model)
    }

    private var editMode = false
    var moreClickListener: ((CreateEntity) -> Unit)? = null
    var itemClickListener: ((CreateEntity, Int) -> Unit)? = null
    var shareClickListener: ((CreateEntity) -> Unit)? = null
    var deleteClickListener: ((CreateEntity) -> Unit)? = null
    var selectListener: ((CreateEntity) -> Unit)? = null

    /**
     * Leaving edit mode clears every entity's selected flag, so a later edit session starts with
     * nothing checked.
     */
    fun setEditMode(enable: Boolean) {
        editMode = enable
        if (!enable) {
            data?.forEach {
                it.selected = false
            }
        }
        // A full rebind is needed because swipe enablement and check and more visibility are set
        // per row in convert from editMode.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: CreateEntity) {

        // A recycled row may still be open from the item it showed before, so unless this item is
        // tracked as open, its slide is closed on bind.
        if (!slideOpenViews.containsKey(item.id)) {
            helper.itemView.findViewById<SlideLayout>(R.id.slideLayout)?.setOpen(false, true)
        }
        // Swiping is turned off while editMode is on, leaving taps as the only row interaction.
        helper.itemView.findViewById<SlideLayout>(R.id.slideLayout).setEnable(!editMode)

        // Types without a branch here fall back to the same
        // color as TEXT.
        helper.itemView.findViewById<GradientConstraintLayout>(R.id.clImageTypeBackground)
            .setGradientSolidColor(
                when (item.type) {
                    QRCodeType.TEXT, QRCodeType.WIFI -> {
                        getResColor(R.color.color_ffe2e5ff)
                    }
                    QRCodeType.URL -> {
                        getResColor(R.color.color_ffffe9ed)
                    }
                    QRCodeType.FACEBOOK -> {
                        getResColor(R.color.color_ffe2efff)
                    }
                    QRCodeType.TWITTER -> {
                        getResColor(R.color.color_ffe2efff)
                    }
                    QRCodeType.CALENDAR -> {
                        getResColor(R.color.color_ffe6e2ff)
                    }
                    QRCodeType.MESSAGE -> {
                        getResColor(R.color.color_ffe6e2ff)
                    }
                    QRCodeType.GEO -> {
                        getResColor(R.color.color_ffffe9ed)
                    }
                    QRCodeType.EMAIL -> {
                        getResColor(R.color.color_ffffedd9)
                    }
                    QRCodeType.YOUTUBE -> {
                        getResColor(R.color.color_ffffe9ed)
                    }
                    QRCodeType.WHATSAPP -> {
                        getResColor(R.color.color_ffddf5e2)
                    }
                    QRCodeType.INSTAGRAM -> {
                        getResColor(R.color.color_ffffe9ed)
                    }
                    QRCodeType.VIBER -> {
                        getResColor(R.color.color_ffe6e2ff)
                    }
                    QRCodeType.CLIPBOARD -> {
                        getResColor(R.color.color_ffddf5e2)
                    }
                    QRCodeType.PHONE -> {
                        getResColor(R.color.color_ffddf5e2)
                    }
                    QRCodeType.SPOTIFY -> {
                        getResColor(R.color.color_ffddf5e2)
                    }
                    QRCodeType.VCARD -> {
                        getResColor(R.color.color_ffffedd9)
                    }
                    else -> {
                        getResColor(R.color.color_ffe2e5ff)
                    }
                }


            )

        // Any unlisted type shares the text icon.
        helper.itemView.findViewById<ImageView>(R.id.imageType).setImageResource(
            when (item.type) {
                QRCodeType.TEXT -> {
                    R.drawable.icon_text
                }
                QRCodeType.WIFI -> {
                    R.drawable.icon_wifi

                }
                QRCodeType.URL -> {
                    R.drawable.icon_url
                }
                QRCodeType.FACEBOOK -> {
                    R.drawable.icon_facebook
                }
                QRCodeType.TWITTER -> {
                    R.drawable.icon_twitter
                }
                QRCodeType.CALENDAR -> {
                    R.drawable.icon_calendar
                }
                QRCodeType.MESSAGE -> {
                    R.drawable.icon_message
                }
                QRCodeType.EMAIL -> {
                    R.drawable.icon_email
                }
                QRCodeType.YOUTUBE -> {
                    R.drawable.icon_youtube
                }
                QRCodeType.WHATSAPP -> {
                    R.drawable.icon_whatsapp
                }
                QRCodeType.INSTAGRAM -> {
                    R.drawable.icon_instagram
                }
                QRCodeType.VIBER -> {
                    R.drawable.icon_viber
                }
                QRCodeType.CLIPBOARD -> {
                    R.drawable.icon_clipboard
                }
                QRCodeType.PHONE -> {
                    R.drawable.icon_tel
                }
                QRCodeType.VCARD -> {
                    R.drawable.icon_vcard
                }
                QRCodeType.GEO -> {
                    R.drawable.icon_geo
                }
                QRCodeType.SPOTIFY -> {
                    R.drawable.icon_spotify
                }
                else -> {
                    R.drawable.icon_text
                }
            }
        )

        // A null type leaves the title null instead of calling formatText.
        helper.itemView.findViewById<TextView>(R.id.historyTitle).text = item.type?.let {item.formatText(it)}
        // Formats a two-digit day, the full month name and a four-digit year. The fixed locale
        // keeps month names in English whatever the device language.
        val df = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
        val insertDate: String = df.format(item.timestamp)

        helper.itemView.findViewById<TextView>(R.id.tvDate).text = insertDate

        helper.itemView.findViewById<ImageView>(R.id.checkButton).isVisible = editMode

        helper.itemView.findViewById<ImageView>(R.id.ivMore).isVisible = !editMode

        // The check button's selected state is restored from the entity on every bind, since the
        // view may have shown another item before.
        helper.itemView.findViewById<ImageView>(R.id.checkButton).isSelected = item.selected

        helper.itemView.clickWithTrigger {
            // In edit mode a tap flips the check button and copies its new state into
            // item.selected, so the entity, not the view, holds the selection that setEditMode
            // later clears.
            if (editMode) {
                helper.itemView.findViewById<ImageView>(R.id.checkButton).isSelected = !helper.itemView.findViewById<ImageView>(R.id.checkButton).isSelected
                item.selected = helper.itemView.findViewById<ImageView>(R.id.checkButton).isSelected
                selectListener?.invoke(item)
            } else {
                // adapterPosition is read at tap time, so it reflects moves since binding. It can
                // be RecyclerView.NO_POSITION if the row has just been removed.
                itemClickListener?.invoke(item, helper.adapterPosition)
            }
        }
        // Handlers are attached on each bind, so taps on a recycled row report the item now bound
        // to it.
        helper.itemView.findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            shareClickListener?.invoke(item)
        }
        helper.itemView.findViewById<GradientConstraintLayout>(R.id.clDelete).clickWithTrigger {
            deleteClickListener?.invoke(item)
        }
        helper.itemView.findViewById<ImageView>(R.id.ivMore).clickWithTrigger {
            moreClickListener?.invoke(item)
        }

        // A new slide listener is built on each bind, so it refers to this holder and the item it
        // currently shows.
        helper.itemView.findViewById<SlideLayout>(R.id.slideLayout)?.setOnStateChangeListener(SlideStateListener(this, helper, item))



    }
}

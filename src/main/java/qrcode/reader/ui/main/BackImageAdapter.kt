/*
 * Binds background choices to image cells and reports taps and deletes through two listeners that
 * the owner sets. selectedPosition is shared state: each bind reads it to show or hide the
 * highlight, and each tap updates it. Built-in entries show their drawable, while user entries
 * decode their file path. The cell size depends on the position and on the delete flag.
 */
package qrcode.reader.ui.main

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import app.db.entity.BackgroundPathEntity
import app.scan.util.BarcodeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.typeutil.clickWithTrigger
import app.typeutil.setVisibleOrInvisible
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientView

/**
 * The background images of the custom QR code screen, laid out like LogoImageAdapter's logos:
 * position 0 is "none", 1 picks a photo, then the bundled images and the user's own (deletable).
 */
class BackImageAdapter : BaseQuickAdapter<BackgroundPathEntity, BaseViewHolder>(R.layout.item_image) {

    /**
     * Both listeners get the position read when the tap happens, not when the item was bound.
     */
    var onItemClickListener: ((model: BackgroundPathEntity, position: Int) -> Unit)? = null
    var onDeleteClickListener: ((model: BackgroundPathEntity, position: Int) -> Unit)? = null

    /** The highlighted item; setting it refreshes the old and the new one. */
    var selectedPosition = 0
        set(position) {
            // The old value is kept so its highlight can be cleared; setting the same position
            // refreshes that item twice.
            val lastPosition = field
            field = position
            notifyItemChanged(lastPosition)
            notifyItemChanged(position)
        }

    override fun convert(holder: BaseViewHolder, item: BackgroundPathEntity) {
        val image = holder.itemView.findViewById<ImageView>(R.id.ivImage)
        // Only false means built-in; a null flag takes the file branch but still hides the delete
        // icon.
        if (item.showDelete == false) {
            item.drawable?.let { image.setImageDrawable(it) }
        } else {
            // The file is decoded on every bind; an unreadable path gives a null bitmap, which
            // clears the image.
            item.backPath?.let { image.setImageBitmap(BitmapFactory.decodeFile(it)) }
        }
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).setVisibleOrInvisible(item.showDelete == true)
        holder.itemView.findViewById<GradientView>(R.id.itemBg).setVisibleOrInvisible(selectedPosition == holder.adapterPosition)
        val params = image.layoutParams
        val size = when {
            // Positions 0 and 1 (none, pick a photo) are 32dp icons, user images fill the cell,
            // and bundled images are 44dp.
            holder.adapterPosition == 0 || holder.adapterPosition == 1 -> BarcodeHelper.dpToPx(32f).toInt()
            item.showDelete == true -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> BarcodeHelper.dpToPx(44f).toInt()
        }
        params.width = size
        params.height = size
        image.layoutParams = params

        holder.itemView.clickWithTrigger {
            // The listener runs before the selection moves, so during the callback
            // selectedPosition still holds the old item.
            onItemClickListener?.invoke(item, holder.adapterPosition)
            // "Pick a photo" never stays selected.
            if (holder.adapterPosition != 1) {
                selectedPosition = holder.adapterPosition
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).clickWithTrigger {
            onDeleteClickListener?.invoke(item, holder.adapterPosition)
        }
    }
}

/*
 * Binds a list of logo entries into image cells and highlights one as selected with a gradient
 * background. The showDelete flag decides whether a cell shows the entry's drawable or an image
 * decoded from its file path, and also whether the delete icon is visible. Clicking a cell passes
 * the entry to itemClickListener and then moves the highlight through setSelectedPosition, which
 * rebinds both cells involved. Clicking the delete icon reports to deleteClickListener instead.
 */
package qrcode.reader.ui.main

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import app.db.entity.LogoPathEntity
import app.scan.util.BarcodeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.typeutil.clickWithTrigger
import app.typeutil.setVisibleOrInvisible
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientView

class LogoImageAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_image) {

    var itemClickListener: ((model: LogoPathEntity, position: Int) -> Unit)? = null
    var deleteClickListener: ((model: LogoPathEntity, position: Int) -> Unit)? = null

    /**
     * Index of the highlighted cell; it starts at 0, so the first item stays highlighted until a
     * click or a call changes it.
     */
    private var selectedPosition = 0

    /**
     * Rebinding both the old and new positions clears the previous highlight and draws the new
     * one; if both are equal, the same cell is rebound twice.
     */
    fun setSelectedPosition(position: Int) {
        val lastedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(lastedPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Every item must be a LogoPathEntity, or this cast throws.
        val model = item as LogoPathEntity
        if (model.showDelete == false) {
            model.drawable?.let {
                holder.itemView.findViewById<ImageView>(R.id.ivImage)?.setImageDrawable(it)
            }
        } else {
            model.logoPath?.let {
                // The file is decoded again on every bind, on the calling thread.
                holder.itemView.findViewById<ImageView>(R.id.ivImage)?.setImageBitmap(BitmapFactory.decodeFile(it))
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).setVisibleOrInvisible(model.showDelete)
        holder.itemView.findViewById<GradientView>(R.id.itemBg).setVisibleOrInvisible(selectedPosition == holder.adapterPosition)
        // The first two items show a smaller icon
        if (holder.adapterPosition == 0 || holder.adapterPosition == 1) {
            holder.itemView.findViewById<ImageView>(R.id.ivImage).let {
                val params = it.layoutParams
                params.width = BarcodeHelper.dpToPx(32f).toInt()
                params.height = BarcodeHelper.dpToPx(32f).toInt()
                it.layoutParams = params
            }
        } else {
            // Beyond the first two cells, file-backed logos fill their slot while drawable logos
            // use 44dp.
            if (model.showDelete == true) {
                holder.itemView.findViewById<ImageView>(R.id.ivImage).let {
                    val params = it.layoutParams
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = params
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivImage).let {
                    val params = it.layoutParams
                    params.width = BarcodeHelper.dpToPx(44f).toInt()
                    params.height = BarcodeHelper.dpToPx(44f).toInt()
                    it.layoutParams = params
                }
            }
        }

        holder.itemView.clickWithTrigger {
            // Positions are read at click time, so they reflect any moves made since the cell was
            // bound.
            itemClickListener?.invoke(model, holder.adapterPosition)
            // The item at position 1 never becomes the selected one
            if (holder.adapterPosition != 1) {
                setSelectedPosition(holder.adapterPosition)
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).clickWithTrigger {
            deleteClickListener?.invoke(model, holder.adapterPosition)
        }
    }

}

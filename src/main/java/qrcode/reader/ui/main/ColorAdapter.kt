package qrcode.reader.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.typeutil.clickWithTrigger
import app.typeutil.setVisibleOrInvisible
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ColorModel
import qrcode.reader.views.gradient.GradientView

/**
 * The colour swatches of the custom QR code screen. A tap selects the swatch and reports its model
 * and position; setColor selects the swatch of a stored colour.
 */
class ColorAdapter : BaseQuickAdapter<ColorModel, BaseViewHolder>(R.layout.item_color) {

    var onColorClickListener: ((ColorModel, Int) -> Unit)? = null

    /** Marks the swatch holding this colour as the selected one, and no other. */
    fun setColor(color: Int) {
        data.forEach { it.isSelected = it.color == color }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ColorModel) {
        item.color?.let { holder.itemView.findViewById<GradientView>(R.id.colorView).setGradientSolidColor(it) }
        holder.itemView.findViewById<GradientView>(R.id.itemBg).setVisibleOrInvisible(item.isSelected)
        holder.itemView.clickWithTrigger {
            data.forEach { it.isSelected = it === item }
            notifyDataSetChanged()
            onColorClickListener?.invoke(item, holder.adapterPosition)
        }
    }
}

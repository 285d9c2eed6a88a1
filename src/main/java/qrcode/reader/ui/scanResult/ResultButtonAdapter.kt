/*
 * Binds each button entry to a row. The icon comes from a drawable resource id, and the label
 * comes from a string resource id resolved through the adapter's context.
 */
package qrcode.reader.ui.scanResult

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.views.gradient.GradientImageView

class ResultButtonAdapter : BaseQuickAdapter<ButtonModel, BaseViewHolder>(R.layout.layout_custom_result_button) {
    override fun convert(holder: BaseViewHolder, item: ButtonModel) {
        item.let { buttonModel ->
            buttonModel.img?.let { img ->
                holder.itemView.findViewById<GradientImageView>(R.id.ivButton)?.setImageResource(img)
            }
            // buttonText is a string resource id, not display text, and a null id leaves the label
            // unchanged.
            buttonModel.buttonText?.let { buttonText ->
                holder.itemView?.findViewById<TextView>(R.id.tvButton)?.text = context.getString(buttonText)
            }
        }
    }
}

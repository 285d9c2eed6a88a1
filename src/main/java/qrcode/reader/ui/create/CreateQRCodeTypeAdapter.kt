/*
 * Binds each CreateQRCodeType to a list row showing its icon, text and a pro badge, and forwards
 * row taps to itemClickListener. Items whose type is null are hidden but still get a click
 * handler.
 */
package qrcode.reader.ui.create

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.item_create_qrcode_type.view.*

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.CreateQRCodeType

class CreateQRCodeTypeAdapter :
    BaseQuickAdapter<CreateQRCodeType, BaseViewHolder>(R.layout.item_create_qrcode_type) {

    /**
     * Set by the owner; while it is null, taps do nothing.
     */
    var itemClickListener: ((CreateQRCodeType) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: CreateQRCodeType) {
        item.let { createCodeType ->
            item.type?.let {
                holder.itemView.clRootView.visibility = View.VISIBLE
                createCodeType.getImage(createCodeType.type)?.let { it1 ->
                    holder.itemView.ivType.setImageResource(it1)
                }
                // If no string resource is found, the text is set to null.
                holder.itemView.tvType.text =
                    createCodeType.getTextString(createCodeType.type)?.let { it1 ->
                        context.getString(
                            it1
                        )
                    }
                holder.itemView.clPro.visibility =
                    if (createCodeType.isPro) View.VISIBLE else View.GONE
            } ?: kotlin.run {
                // Hidden with GONE, so the row takes no space in the list.
                holder.itemView.clRootView.visibility = View.GONE
            }

            holder.itemView.clRootView.clickWithTrigger {
                itemClickListener?.invoke(createCodeType)
            }
        }
    }
}

/*
 * Binds each link entry to a row by showing the entry's drawable resource id in the row's image
 * view. Entries with a null image are not given one.
 */
package qrcode.reader.ui.scanResult

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.LinkModel

class LinkAdapter : BaseQuickAdapter<LinkModel, BaseViewHolder>(R.layout.item_link) {
    override fun convert(holder: BaseViewHolder, item: LinkModel) {
        item.let { linkModel ->
            linkModel.img?.let { img ->
                holder.itemView?.findViewById<ImageView>(R.id.ivImg)?.setImageResource(img)
            }
        }
    }
}

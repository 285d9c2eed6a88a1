/*
 * Binds each ProModel to an item_iap row by resolving its title and description string resources.
 */
package qrcode.reader.ui.main

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ProModel

class ProAdapter : BaseQuickAdapter<ProModel, BaseViewHolder>(R.layout.item_iap) {

    override fun convert(holder: BaseViewHolder, item: ProModel) {
        // When a resource id is null, the text is set to null and the row shows that field empty.
        holder.itemView?.findViewById<TextView>(R.id.iapTitle)?.text =
            item.title?.let { context.getString(it) }
        holder.itemView?.findViewById<TextView>(R.id.tvDec)?.text =
            item.dec?.let { context.getString(it) }
    }
}

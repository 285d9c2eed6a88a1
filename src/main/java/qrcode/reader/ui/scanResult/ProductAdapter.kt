/*
 * Binds each product entry to a row. The row's gallery image is loaded with Glide, and the title
 * and price are shown as text.
 */
package qrcode.reader.ui.scanResult

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ProductItemModel

class ProductAdapter : BaseQuickAdapter<ProductItemModel, BaseViewHolder>(R.layout.item_product) {
    override fun convert(holder: BaseViewHolder, item: ProductItemModel) {
        item.let { productItemModel ->
            val img = productItemModel.galleryURL
            val productName = productItemModel.title
            val price = productItemModel.price
            // A null gallery URL is passed as an empty string, so a request is still made for this
            // row's ImageView. Glide's into() replaces any earlier request on that view.
            val productItem = Glide.with(holder.itemView).load(img ?: "")
            productItem.into(holder.itemView.findViewById<ImageView>(R.id.ivEbayProductImg))
            // Title and price are shown as given; a null value leaves the TextView empty.
            holder.itemView.findViewById<TextView>(R.id.tvEbayProductName).text = productName
            holder.itemView.findViewById<TextView>(R.id.tvEbayPrice).text = price
        }
    }
}

/*
 * Binds product rows for a BaseQuickAdapter using the a_item_product layout. Each item's gallery
 * image is loaded with Glide, and its title and price are set as text.
 */
package qrcode.reader.ui.scanResultA

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ProductItemModel

class AProductAdapter :
        BaseQuickAdapter<ProductItemModel, BaseViewHolder>(R.layout.a_item_product) {

    override fun convert(holder: BaseViewHolder, item: ProductItemModel) {
        val galleryURL = item.galleryURL
        val productName = item.title

        // A null galleryURL becomes an empty string, so each row still starts a load into its
        // reused image view instead of skipping it.
        Glide.with(holder.itemView)
                .load(galleryURL ?: "")
                .into(holder.itemView.findViewById<ImageView>(R.id.ivEbayProductImg))

        holder.itemView.findViewById<TextView>(R.id.tvEbayProductName)
                .text = productName

        holder.itemView.findViewById<TextView>(R.id.tvEbayPrice)
                .text = item.price
    }
}

/*
 * Binds an ItemBean to one a_item_product row: the first gallery URL goes to Glide, and the first
 * title and the first price with its currency symbol go to text views.
 */
package qrcode.reader.ui.scanResultA

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Currency
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ItemBean

class AEbayProductAdapter: BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.a_item_product) {
    override fun convert(holder: BaseViewHolder, item: ItemBean) {
        // Only the first entry of each list is used; a null or empty gallery or title list
        // yields null.
        val imgUrl = item.galleryURL?.getOrNull(0)
        val tvProductName = item.title?.getOrNull(0)
        val currency = item.sellingStatus?.get(0)?.currentPrice?.get(0)?.currencyId
        val price = item.sellingStatus?.get(0)?.currentPrice?.get(0)?.value
        Glide.with(holder.itemView)
            .load(imgUrl ?: "")
            .into(holder.itemView.findViewById<ImageView>(R.id.ivEbayProductImg))

        holder.itemView.findViewById<TextView>(R.id.tvEbayProductName).text = tvProductName
        // The symbol depends on the default locale, and a missing currency id leaves it empty.
        val currencySymbol = currency?.let { Currency.getInstance(it).symbol } ?: ""

        // A null price adds nothing, so a value of 5.0 with symbol "€" shows "€5.0", and no value
        // shows "€" alone.
        holder.itemView.findViewById<TextView>(R.id.tvEbayPrice).text = "$currencySymbol${price ?: ""}"
    }

}

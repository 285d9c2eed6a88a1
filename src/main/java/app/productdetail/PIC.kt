package app.productdetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import qrcode.reader.repository.model.ProductItemModel

/**
 * Item click of the eBay (which = 0) and Google Shopping (which = 1) lists on the product screen:
 * opens the tapped item's page, tracked as a search link. Items without a page are ignored.
 */
class PIC(val which: Int, private val observer: ProductSearchObserver) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val list = if (which == 0) observer.activity.ebayAdapter else observer.activity.googleShoppingAdapter
        val item: ProductItemModel? = list.data.getOrNull(position)
        item?.viewItemURL?.let { observer.activity.openSearchUrl(it) }
    }
}

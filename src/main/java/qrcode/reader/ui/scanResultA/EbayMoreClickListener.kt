/*
 * Handles the More click under the eBay results. Below 20 shown items it adds the fetched list,
 * skipping its first two entries and capped at 20. At 20 or more it logs and opens the eBay search
 * page for the scan.
 */
package qrcode.reader.ui.scanResultA

import android.view.View
import app.productdetail.ProductSearchObserver
import qrcode.reader.repository.model.ProductItemModel

class EbayMoreClickListener(
    observer: ProductSearchObserver,
    ebayCount: Int,
    ebayList: MutableList<ProductItemModel>?,
) : (View) -> Unit {
    private val observer: ProductSearchObserver = observer
    private val ebayCount: Int = ebayCount
    private val ebayList: MutableList<ProductItemModel>? = ebayList

    override fun invoke(view: View) {
        val activity = observer.activity
        if (activity.ebayAdapter.data.size < 20) {
            if (ebayCount > 20) {
                // With 30 fetched items, take(20).drop(2) adds items 3 to 20. With 20 or fewer,
                // everything after the first two is added and the footer is removed.
                ebayList?.take(20)?.drop(2)?.toMutableList()?.let {
                    activity.ebayAdapter.addData(
                        it
                    )
                }
            } else {
                ebayList?.drop(2)?.toMutableList()?.let { activity.ebayAdapter.addData(it) }
                activity.ebayAdapter.removeAllFooterView()
            }
        } else {
            val url = "https://www.ebay.com/sch/i.html?_nkw=${activity.scanContent}"
            activity.trackProductLink(url)
            activity.openUrl(url)
        }
    }
}

/*
 * Handles the More click under the Google Shopping results. While googleShoppingAdapter holds
 * fewer than 20 items, it adds the fetched list without its first two entries. More than 20
 * fetched are capped at 20 and the footer stays; otherwise all are added and the footer is
 * removed.
 */
package qrcode.reader.ui.scanResultA

import android.view.View
import app.productdetail.ProductSearchObserver
import qrcode.reader.repository.model.ProductItemModel
import app.scan.util.BarcodeHelper

class GoogleShoppingMoreClickListener(
    observer: ProductSearchObserver,
    googleShoppingCount: Int,
    googleShoppingList: MutableList<ProductItemModel>?,
) : (View) -> Unit {
    private val observer: ProductSearchObserver = observer
    private val googleShoppingCount: Int = googleShoppingCount
    private val googleShoppingList: MutableList<ProductItemModel>? = googleShoppingList

    override fun invoke(view: View) {
        val activity = observer.activity
        if (activity.googleShoppingAdapter.data.size < 20) {
            if (googleShoppingCount > 20) {
                googleShoppingList?.take(20)?.drop(2)?.toMutableList()
                    ?.let { activity.googleShoppingAdapter.addData(it) }
            } else {
                googleShoppingList?.drop(2)
                    ?.toMutableList()
                    ?.let { activity.googleShoppingAdapter.addData(it) }
                activity.googleShoppingAdapter.removeAllFooterView()
            }
        } else {
            // Once 20 items are shown, it opens the Google Shopping search through openSearchUrl.
            // That call logs the link, and the host comes from BarcodeHelper for the device
            // country, unlike the fixed host in the eBay fallback.
            activity.openSearchUrl(
                "${
                    BarcodeHelper.getSearchUrl(
                        activity.country, "googleShopping"
                    )
                }/search?tbm=shop&q=${activity.scanContent}"
            )
        }
    }
}

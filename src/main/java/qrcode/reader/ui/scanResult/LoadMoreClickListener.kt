/*
 * Handles a tap on the product list's load-more footer. While the adapter holds fewer than 20
 * items, it appends results from productList, skipping the first two and never going past the
 * 20th. Once the adapter holds 20 or more, the tap opens an eBay search for the scanned content
 * instead.
 */
package qrcode.reader.ui.scanResult

import android.view.View
import app.qrcode.scanresult.ProductListObserver
import qrcode.reader.repository.model.ProductItemModel

class LoadMoreClickListener(private val productListObserver: ProductListObserver, val dataSize: Int, val productList: List<ProductItemModel>?) : (View) -> Unit {

    override fun invoke(p1: View) {
        if(productListObserver.activity.productAdapter.data.size < 20){
            if (dataSize > 20) {
                // For example, with 35 results, take(20) then drop(2) appends results 3 to 20,
                // which is 18 items. The footer stays, so once the adapter holds 20 or more the
                // next tap goes to eBay.
                val option = productList?.take(20)?.drop(2)
                option?.let { it ->
                    productListObserver.activity.productAdapter.addData(it.toMutableList())
                }
            } else {
                val option = productList?.drop(2)
                option?.let { it ->
                    productListObserver.activity.productAdapter.addData(it.toMutableList())
                }
                // The footer is removed only on this branch, when every result fits within the
                // first 20.
                productListObserver.activity.productAdapter.removeAllFooterView()
            }
        }
        else {
            // 打开网页
            val ebayUrl: String = "https://www.ebay.com/sch/i.html?_nkw=" + productListObserver.activity.scanContent
            productListObserver.activity.openUrl(ebayUrl)
        }
    }
}

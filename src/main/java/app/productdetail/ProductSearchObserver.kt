/*
 * Reacts to a finished product search by filling the result sections of the detail activity passed
 * in. Each change first hides the loading indicators. It then fills the eBay and Google Shopping
 * lists through the activity's adapters, cutting long lists to a short preview with a footer that
 * opens the full list in another activity. The combined result list then supplies the product
 * name, a fallback image and an analytics event. When the scan is a product, name and image are
 * also written to history through both the view model and the activity. All state read and written
 * lives on the activity, so this observer keeps none of its own.
 */
package app.productdetail

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.scan.util.ListJoiner
import com.bumptech.glide.Glide
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.ProductSearchModel
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity
import qrcode.reader.ui.scanResultA.AProductAllActivity
import qrcode.reader.ui.scanResultA.ProductConstant
import qrcode.reader.views.gradient.GradientConstraintLayout

class ProductSearchObserver(val activity: AOpenFoodFactsDetailActivity) : Observer<ProductSearchModel?> {
    /**
     * A null model is handled like empty lists: the progress bars and both shopping lists are
     * hidden and nothing else changes.
     */
    override fun onChanged(productSearchModel: ProductSearchModel?) {
        // The first two progress bars may be missing from the layout, so they are cast to nullable
        // types and checked; the top bar is cast as non-null, so the layout must contain it.
        val progressBar = activity.findCachedView<View>(R.id.progressView) as ProgressBar?
        if (progressBar != null) {
            progressBar.isVisible = false
        }
        val googleSpProgressBar = activity.findCachedView<View>(R.id.googleSpProgressView) as ProgressBar?
        if (googleSpProgressBar != null) {
            googleSpProgressBar.isVisible = false
        }
        (activity.findCachedView<View>(R.id.progressTopView) as ProgressBar).visibility = View.GONE
        val searchList = productSearchModel?.allProductList
        val ebayProductList = productSearchModel?.ebayProductList
        val googleShoppingModel = productSearchModel?.googleShoppingProductList
        // Collects the search result titles in order; index 0 becomes the product name and the
        // whole list is joined for the analytics event.
        val allResultList = ArrayList<String>()
        if (!ebayProductList.isNullOrEmpty()) {
            (activity.findCachedView<View>(R.id.recyclerViewEbay) as RecyclerView).visibility = View.VISIBLE
            // The footer is inflated against the list for its layout params but not attached
            // (false); it is added only when the list is long.
            val footerView = LayoutInflater.from(activity).inflate(R.layout.layout_footer_product_more, activity.findCachedView<View>(R.id.recyclerViewEbay) as RecyclerView?, false)
            val size = ebayProductList.size
            // Lists of more than three show only the first two plus a footer; 4 items show 2 and
            // the footer, while exactly 3 are all shown without one.
            if (size > 3) {
                activity.ebayAdapter.setNewInstance(ebayProductList.take(2).toMutableList())
                // Old footers are cleared before adding, so repeated updates never stack footers.
                activity.ebayAdapter.removeAllFooterView()
                activity.ebayAdapter.addFooterView(footerView)
                footerView.clickWithTrigger {
                    val intent = Intent(activity, AProductAllActivity::class.java)
                    intent.putExtra(ProductConstant.TITLE, "Ebay")
                    // The footer passes the full, untrimmed list copied into an ArrayList, so the
                    // next screen gets every item and not just the two shown.
                    intent.putExtra(ProductConstant.PRODUCT_STRING, ArrayList(ebayProductList))
                    activity.startActivity(intent)
                }
            } else {
                activity.ebayAdapter.setNewInstance(ebayProductList.toMutableList())
                // Short lists drop any footer left over from an earlier, longer result.
                activity.ebayAdapter.removeAllFooterView()
            }
            // The eBay list gets index 0 and the Google Shopping list below gets 1; both handlers
            // are also given this observer.
            activity.ebayAdapter.setOnItemClickListener(PIC(0, this))
        } else {
            (activity.findCachedView<View>(R.id.recyclerViewEbay) as RecyclerView).visibility = View.GONE
        }
        // Same preview rule as eBay, applied to the Google Shopping list and its adapter.
        if (!googleShoppingModel.isNullOrEmpty()) {
            (activity.findCachedView<View>(R.id.recyclerViewGoogleShopping) as RecyclerView).visibility = View.VISIBLE
            val footerView = LayoutInflater.from(activity).inflate(R.layout.layout_footer_product_more, activity.findCachedView<View>(R.id.recyclerViewGoogleShopping) as RecyclerView?, false)
            val size = googleShoppingModel.size
            if (size > 3) {
                activity.googleShoppingAdapter.setNewInstance(googleShoppingModel.take(2).toMutableList())
                activity.googleShoppingAdapter.removeAllFooterView()
                activity.googleShoppingAdapter.addFooterView(footerView)
                footerView.clickWithTrigger {
                    val intent = Intent(activity, AProductAllActivity::class.java)
                    intent.putExtra(ProductConstant.TITLE, "Google Shopping")
                    intent.putExtra(ProductConstant.PRODUCT_STRING, ArrayList(googleShoppingModel))
                    activity.startActivity(intent)
                }
            } else {
                activity.googleShoppingAdapter.setNewInstance(googleShoppingModel?.toMutableList())
                activity.googleShoppingAdapter.removeAllFooterView()
            }
            activity.googleShoppingAdapter.setOnItemClickListener(PIC(1, this))
        } else {
            (activity.findCachedView<View>(R.id.recyclerViewGoogleShopping) as RecyclerView).visibility = View.GONE
        }
        if (!searchList.isNullOrEmpty()) {
            for (searchItem in searchList) {
                // Missing titles become empty strings, so positions still match the results.
                allResultList.add(element = searchItem.title.orEmpty())
            }
            // An empty first title yields null, so the name step below can fall back to
            // genericName.
            activity.productName = allResultList[0].ifEmpty { null }
            // The search image is used only when the activity's product model is absent or has no
            // image URL.
            if (activity.productModel?.image_url.isNullOrEmpty() && !searchList.isNullOrEmpty()) {
                // For products, the barcode-only top section is swapped for the product and bottom
                // sections; a null isProduct counts as false.
                if (activity.isProduct == true) {
                    (activity.findCachedView<View>(R.id.clTopCodeBar) as GradientConstraintLayout).visibility = View.GONE
                    (activity.findCachedView<View>(R.id.clProduct) as GradientConstraintLayout).visibility = View.VISIBLE
                    (activity.findCachedView<View>(R.id.clBottomCodeBar) as GradientConstraintLayout).visibility = View.VISIBLE
                }
                activity.localImageUrl = searchList[0]?.galleryURL?.ifEmpty { null }
                // The image stays hidden only if both the first result's gallery URL and the
                // activity's imageUrl are empty; otherwise Glide loads the gallery URL, falling
                // back to imageUrl.
                if (activity.localImageUrl.isNullOrEmpty() && activity.imageUrl.isNullOrEmpty()) {
                    (activity.findCachedView<View>(R.id.ivProductImage) as ImageView).visibility = View.GONE
                } else {
                    (activity.findCachedView<View>(R.id.ivProductImage) as ImageView).visibility = View.VISIBLE
                    Glide.with(activity).load(activity.localImageUrl ?: activity.imageUrl).into(activity.findCachedView<View>(R.id.ivProductImage) as ImageView)
                }
                // The view model's history record and the activity's entry both get the same image
                // URL chosen above.
                if (activity.isProduct == true) {
                    activity.mainViewModel.updateHistory(
                        content = activity.scanContent.orEmpty(), productImage = activity.localImageUrl ?: activity.imageUrl
                    )
                    activity.updateHistoryEntry(
                        activity.scanContent,
                        localImageUrl = activity.localImageUrl ?: activity.imageUrl
                    )
                }
            }
            // Runs when either name is non-empty; productName wins over genericName both on screen
            // and in history.
            if (!(activity.productName.isNullOrEmpty() && activity.genericName.isNullOrEmpty())) {
                if (activity.isProduct == true) {
                    (activity.findCachedView<View>(R.id.clTopCodeBar) as GradientConstraintLayout).visibility = View.GONE
                    (activity.findCachedView<View>(R.id.clProduct) as GradientConstraintLayout).visibility = View.VISIBLE
                    (activity.findCachedView<View>(R.id.clBottomCodeBar) as GradientConstraintLayout).visibility = View.VISIBLE
                }
                (activity.findCachedView<View>(R.id.tvProductName) as TextView).text = activity.productName ?: activity.genericName
                if (activity.isProduct == true) {
                    activity.mainViewModel.updateHistory(
                        content = activity.scanContent.orEmpty(),
                        productName = activity.productName ?: activity.genericName
                    )
                    activity.updateHistoryEntry(
                        activity.scanContent,
                        productName = activity.productName ?: activity.genericName
                    )
                }
            }
            // The analytics event fires only when the first result has a source, with all titles
            // joined by commas through ListJoiner.
            val productSource = productSearchModel?.allProductList?.get(0)?.productSource
            if (productSource != null) activity.trackProductView(ListJoiner.join(allResultList, ","), productSource)
        }
    }

}

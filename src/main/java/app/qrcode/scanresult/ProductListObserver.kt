/*
 * Fills the product section of OpenFoodFactsDetailActivity from a product search result, acting as
 * an androidx Observer. onChanged hides the top progress bar, then either hides the product list
 * or loads it into the activity's productAdapter, with a "more" footer when there are more than
 * four results. The first result supplies the activity's productName and, when the scanned product
 * has no image_url, its productImage. When isProduct is true, both are written to history through
 * mainViewModel.updateHistory and activity.update. Row and footer clicks log a keyword event, then
 * open a keyword URL through the activity.
 */
package app.qrcode.scanresult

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
import qrcode.reader.repository.model.ProductItemModel
import qrcode.reader.repository.model.ProductSearchModel
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.views.gradient.GradientConstraintLayout

class ProductListObserver constructor(
    @JvmField val activity: OpenFoodFactsDetailActivity
) : Observer<Any?> {
    /**
     * Expects a ProductSearchModel or null; the progress bar is hidden first, so it goes away for
     * empty results too.
     */
    override fun onChanged(t: Any?) {
        val objects = t as ProductSearchModel?
        activity.findViewById<ProgressBar>(R.id.progressTopView).visibility = View.GONE
        // A null model, a null list and an empty list all take the else branch, which only hides
        // clProductList and leaves the adapter's earlier rows in place.
        if (!objects?.allProductList.isNullOrEmpty()) {
            activity.findViewById<View>(R.id.clProductList)?.isVisible = true
            // The RecyclerView is passed only as the parent for layout params; with attachToRoot
            // false, the footer joins the list only through addFooterView.
            val footerView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.layout_footer_product_more,
                    activity.findViewById<RecyclerView>(R.id.recyclerViewEbay),
                    false
                )
            objects?.allProductList?.size?.let {
                // More than four results: show a reduced list with a "more" footer
                if (it > 4) {
                    // For example, six results give two visible rows plus the footer.
                    val skipList = objects?.allProductList?.take(2)?.toMutableList()
                    activity.productAdapter.setNewInstance(skipList)
                    // Removing old footers first keeps repeated onChanged calls from stacking one
                    // footer per call.
                    activity.productAdapter.removeAllFooterView()
                    activity.productAdapter.addFooterView(footerView)
                    // Footer click handler
                    footerView.clickWithTrigger {
                        // The footer sends the titles of every result, not only the two shown;
                        // titles A, B and C become the keyword "A,B,C".
                        val skipList: MutableList<ProductItemModel> =
                            objects?.allProductList as MutableList<ProductItemModel>
                        val productKeyword = skipList.map { p ->
                            p.title
                        }.joinToString(",")
                        activity.trackKeywordEvent(
                            scanId = activity.scanContent,
                            keyword = productKeyword,
                            source = "amazon",
                            type = "amazon",
                            format = activity.scanFormat
                        )

                        activity.openKeywordUrl(
                            keyword = productKeyword,
                            activity = activity,
                        )
                    }
                } else {
                    val skipList = objects?.allProductList?.toMutableList()
                    activity.productAdapter.setNewInstance(skipList)
                    // With four or fewer results, all rows are shown and any footer left from an
                    // earlier, larger result is removed.
                    activity.productAdapter.removeAllFooterView()
                }
            }
            val productName = objects?.allProductList?.map {
                it.title
            }
            // The list is non-empty here, so get(0) has an element; an empty first title is stored
            // as null so the genericName fallback below applies.
            activity.productName = productName?.get(0)?.ifEmpty { null }
            // The search result supplies the image only when the activity's product has no
            // image_url of its own.
            if (activity.product?.image_url.isNullOrEmpty() && !objects?.allProductList.isNullOrEmpty()) {
                // 显示商品图片
                if (activity.isProduct == true) {
                    activity.findViewById<GradientConstraintLayout>(R.id.clProduct).visibility =
                        View.VISIBLE
                    activity.relayoutViews()
                }

                // An empty galleryURL becomes null, so the checks and the load below fall back to
                // imageUrl.
                activity.productImage = objects?.allProductList?.get(0)?.galleryURL?.ifEmpty { null }

                if (activity.productImage.isNullOrEmpty() && activity.imageUrl.isNullOrEmpty()) {
                    activity.findViewById<ImageView>(R.id.ivProductImage).visibility =
                        View.GONE
                } else {
                    activity.findViewById<ImageView>(R.id.ivProductImage).visibility =
                        View.VISIBLE
                    // 加载商品图片
                    Glide.with(activity)
                        .load(
                            activity.productImage ?: activity.imageUrl
                        )
                        .into(activity.findViewById<ImageView>(R.id.ivProductImage))
                }

                // 商品图片更新历史
                if (activity.isProduct == true) {
                    // The view model call gets an empty string when scanContent is null, while
                    // activity.update receives scanContent as it is.
                    activity.mainViewModel.updateHistory(
                        activity.scanContent.orEmpty(),
                        productImage = activity.productImage ?: activity.imageUrl,
                    )
                    activity.update(
                        activity.scanContent,
                        producImage = activity.productImage ?: activity.imageUrl,
                    )
                }
            }

            // The name section appears when either the first title or genericName is non-empty,
            // and the title is preferred.
            if (activity.productName.isNullOrEmpty().not() || activity.genericName.isNullOrEmpty().not()) {
                if (activity.isProduct == true) {
                    activity.findViewById<GradientConstraintLayout>(R.id.clProduct).visibility =
                        View.VISIBLE
                    activity.relayoutViews()
                }
                activity.findViewById<TextView>(R.id.tvProductName).text =
                    activity.productName ?: activity.genericName

                // 商品名称更新历史
                if (activity.isProduct == true) {
                    activity.mainViewModel.updateHistory(
                        activity.scanContent.orEmpty(),
                        productName = activity.productName ?: activity.genericName,
                    )
                    activity.update(activity.scanContent,
                        productName = activity.productName ?: activity.genericName,)
                }
            }
            // The product event is logged only when the first result has a productSource, and it
            // carries all titles joined by ListJoiner.
            val provider = objects?.allProductList?.get(0)?.productSource
            provider?.let {
                activity.trackProductEvent(productName = ListJoiner.join(productName, ","), productSource = it)
            }
            // Each non-empty result sets this listener again, replacing the earlier one; the safe
            // cast skips rows that are not ProductItemModel.
            activity.productAdapter.setOnItemClickListener { adapter, view, position ->
                val data = adapter.data[position] as? ProductItemModel
                data?.let {
                    // A tapped row logs only its own title and productSource, with nulls sent as
                    // empty strings.
                    activity.trackKeywordEvent(
                        scanId = activity.scanContent,
                        keyword = data.title.orEmpty(),
                        source = "amazon_item",
                        type = data.productSource.orEmpty(),
                        format = activity.scanFormat
                    )
                    activity.openKeywordUrl(
                        keyword = data.title.orEmpty(),
                        activity = activity,
                    )
                }
            }
        } else {
            activity.findViewById<View>(R.id.clProductList)?.isVisible = false
        }
    }
}

/*
 * Opens the page of a tapped product list item. It reads the ProductItemModel at the tapped
 * position from the owner's activity adapter, records the link click, and then opens the URL with
 * false as the second openUrl argument.
 */
package app.qrcode.scanresult;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import qrcode.reader.repository.model.ProductItemModel;

public final class ProductItemClickListener implements OnItemClickListener {
    public final ProductListObserver owner;

    public ProductItemClickListener(ProductListObserver productListObserver) {
        this.owner = productListObserver;
    }

    @Override // com.chad.library.adapter.base.listener.OnItemClickListener
    public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
        ProductItemModel productItemModel = (ProductItemModel) this.owner.activity.productAdapter.getData().get(i);
        String viewItemURL = productItemModel != null ? productItemModel.getViewItemURL() : null;
        // Null items and items without a view URL are ignored, so no click is tracked for them.
        if (viewItemURL != null) {
            this.owner.activity.trackLinkClick(viewItemURL);
            this.owner.activity.openUrl(viewItemURL, false);
        }
    }
}

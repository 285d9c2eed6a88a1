package app.qrcode.scanresult;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import qrcode.reader.repository.model.ProductItemModel;
import qrcode.reader.ui.scanResult.BaseScanResultActivity;

/**
 * Opens the page behind a tapped product item. Null items and items without a view URL are
 * ignored.
 */
public final class ProductItemClickListener implements OnItemClickListener {
    public final ProductListObserver owner;

    public ProductItemClickListener(ProductListObserver productListObserver) {
        this.owner = productListObserver;
    }

    @Override // com.chad.library.adapter.base.listener.OnItemClickListener
    public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
        ProductItemModel productItemModel = (ProductItemModel) this.owner.activity.productAdapter.getData().get(i);
        String viewItemURL = productItemModel != null ? productItemModel.getViewItemURL() : null;
        if (viewItemURL != null) {
            // The click is recorded before the link opens.
            this.owner.activity.trackUrlClick(viewItemURL);
            BaseScanResultActivity.openLink$default(this.owner.activity, viewItemURL, null, 2, null);
        }
    }
}

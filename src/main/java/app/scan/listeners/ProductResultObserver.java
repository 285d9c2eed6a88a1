/*
 * Handles a product lookup result for the batch scan list. On success it hides the loading dialog,
 * caches the product under the scanned code's text and opens the product detail screen with that
 * product. On error it logs and opens the detail screen with no product. Any other value is
 * ignored and leaves the dialog showing.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import app.network.Result2;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.repository.model.ProductModel;
import qrcode.reader.ui.main.BatchScanListActivity;
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;

public final class ProductResultObserver implements Observer<Object> {
    public final BatchScanListActivity activity;

    public ProductResultObserver(BatchScanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object result) {
        if (result instanceof Result2.Success) {
            activity.hideLoadingDialog();
            com.google.zxing.Result productInfo = activity.productInfo;
            LocalConfig.INSTANCE.saveProduct(productInfo != null ? productInfo.getText() : null, (ProductModel) ((Result2.Success) result).getData());
            OpenFoodFactsDetailActivity.Companion.start(this.activity, activity.productInfo, (ProductModel) ((Result2.Success) result).getData(), null, "batchScan");
        } else if (result instanceof Result2.Error) {
            timber.log.Timber.d("请求结果：：" + result);
            OpenFoodFactsDetailActivity.Companion.start(activity, activity.productInfo, null, null, "batchScan");
            activity.hideLoadingDialog();
        }

    }
}

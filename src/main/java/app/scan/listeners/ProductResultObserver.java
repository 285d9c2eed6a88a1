package app.scan.listeners;

import androidx.lifecycle.Observer;

import app.core.network.model.Result;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.repository.model.ProductModel;
import qrcode.reader.ui.main.BatchScanListActivity;
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;

public final class ProductResultObserver<T> implements Observer {
    public final BatchScanListActivity activity;

    public ProductResultObserver(BatchScanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object result) {
        if (result instanceof Result.Success) {
            activity.hideLoadingDialog();
            j.i.f.j_2 productInfo = activity.productInfo;
            LocalConfig.INSTANCE.saveProduct(productInfo != null ? productInfo.a : null, (ProductModel) ((Result.Success) result).data);
            OpenFoodFactsDetailActivity.Companion.startWithDefaults(OpenFoodFactsDetailActivity.Companion, this.activity, activity.productInfo, (ProductModel) ((Result.Success) result).data, null, "batchScan", 8);
        } else if (result instanceof Result.Error) {
            z.a.a_2.c.c("请求结果：：" + result, new Object[0]);
            OpenFoodFactsDetailActivity.Companion.startWithDefaults(OpenFoodFactsDetailActivity.Companion, activity, activity.productInfo, null, null, "batchScan", 12);
            activity.hideLoadingDialog();
        }

    }
}

/*
 * Handles the product lookup reply for the current scan. On success, the product is cached, saved
 * with the scan record and shown on the detail screen. On error, the record is saved and the
 * detail screen opens without a product.
 */
package app.scan.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.ui.main.MainScannerFragment
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import app.network.Result2
import z.a.Logger

/**
 * 请求服务返回结果。
 */
class RequestResultObserver(
    private val fragment: MainScannerFragment,
    private val productRef: Ref.ObjectRef<ProductModel>
): Observer<Any> {
    override fun onChanged(o: Any?) {
        val result2 = o as Result2?

        Logger.Logger.log("请求结果：：$result2")

        // Any other value, including null, has no effect here, so loading stays visible until a
        // Success or Error arrives.
        if (result2 is Result2.Success) {
            // The product is stored in productRef and cached under the scanned text before the
            // record is saved, so saveScanRecord receives it.
            val product = result2.data as ProductModel
            productRef.element = product
            LocalConfig.saveProduct(fragment.scanResult?.text, product)
            fragment.saveScanRecord(fragment.scanResult, fragment.resultHandler, productRef.element)
            fragment.dismissLoading()
            OpenFoodFactsDetailActivity.start(
                fragment.requireContext(), fragment.scanResult,
                product, scanSource = fragment.scanSource
            )
        } else if (result2 is Result2.Error<*>) {
            fragment.saveScanRecord(fragment.scanResult, fragment.resultHandler)
            OpenFoodFactsDetailActivity.start(fragment.requireContext(), fragment.scanResult,
                scanSource = fragment.scanSource)
            fragment.dismissLoading()
        }
    }
}

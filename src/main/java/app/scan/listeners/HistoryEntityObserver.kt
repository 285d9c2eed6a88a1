/*
 * Records a scan in history when a lookup for it answers: a found HistoryEntity is updated, and
 * otherwise a new record is added from the fragment's current scan state and product.
 */
package app.scan.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.ui.main.MainScannerFragment
import z.a.Logger

/**
 * 查询历史记录结果监听。
 */
class HistoryEntityObserver(
    private val fragment: MainScannerFragment,
    private val productRef: Ref.ObjectRef<ProductModel>
): Observer<Any> {
    override fun onChanged(o: Any?) {
        // A non-null value that is not a HistoryEntity makes this cast throw.
        val entity = o as HistoryEntity?

        if (entity != null) {
            fragment.mainViewModel.updateHistory(historyEntity = entity)
        } else {
            Logger.Logger.log("添加数据库：：" + fragment.scanResult?.text.toString())
            fragment.mainViewModel.addHistory(
                result = fragment.scanResult,
                resultHandler = fragment.resultHandler,
                product = productRef.element
            )
        }
    }
}

/*
 * Decodes a gallery image on a worker thread, then applies the outcome to the scanner fragment on
 * the UI thread. run fills the three shared Ref holders: resultRef is cleared, barcodeRef gets
 * QrImageDecoder's result, and fallbackRef is set only when that result is null. GalleryResultTask
 * then hides loading and uses the first non-empty value in the order resultRef, barcodeRef,
 * fallbackRef; if none is found it shows a toast and reports the failure.
 */
package app.scan.listeners

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.Toast
import com.google.zxingcore.BarcodeFormat
import com.luck.picture.lib.thread.PictureThreadUtils
import kotlin.jvm.internal.Ref
import app.result.actions.ResultHandlerFactory
import i.a.a.k.QrImageDecoder
import i.a.a.k.ScanEngine
import i.a.a.l.LoadingHelper
import j.i.f.ScanResult
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.main.MainScannerFragment
import z.a.Logger

/**
 * 扫描相册图片。
 */
class GalleryDecodeTask(
    private val fragment: MainScannerFragment,
    private val path: String,
    private val resultRef: Ref.ObjectRef<String?>,
    private val barcodeRef: Ref.ObjectRef<ScanResult?>,
    private val fallbackRef: Ref.ObjectRef<String?>
): Runnable {
    /**
     * Built by run with the outer companion's MODE constants but compared against its own, so the
     * two companions must keep the same values.
     */
    private class GalleryResultTask(
        private val mode: Int,
        private val task: GalleryDecodeTask
    ): Runnable {
        override fun run() {
            when(mode) {
                MODE_END -> {
                    LoadingHelper.hide()
                    // First choice: a plain string is wrapped as a QR_CODE ScanResult with the two
                    // middle fields null.
                    if (!TextUtils.isEmpty(task.resultRef.element)) {
                        task.fragment.scanResult = ScanResult(
                            task.resultRef.element, null, null, BarcodeFormat.QR_CODE
                        )
                        // The handler is built from the ScanResult stored just above, so that
                        // assignment must come first; requireActivity throws if the fragment is no
                        // longer attached when this runs.
                        task.fragment.resultHandler = ResultHandlerFactory.create(
                            task.fragment.requireActivity(), task.fragment.scanResult
                        )
                        Logger.Logger.log("结果：：" + task.fragment.scanResult?.text.toString())
                        task.fragment.handleScanResult(task.fragment.scanResult,
                            task.fragment.resultHandler, "gallery")
                    } else {
                        // Second choice: the decoder's own result, used only when its text is
                        // non-empty, and keeping the format the decoder reported.
                        val result = task.barcodeRef.element
                        if (result != null && !TextUtils.isEmpty(result.text)) {
                            task.fragment.scanResult = result
                            task.fragment.resultHandler = ResultHandlerFactory.create(
                                task.fragment.requireActivity(), task.fragment.scanResult)
                            Logger.Logger.log("结果：：" + task.fragment.scanResult?.text.toString())
                            task.fragment.handleScanResult(
                                task.fragment.scanResult,
                                task.fragment.resultHandler, "gallery"
                            )
                        } else {
                            try {
                                if (!TextUtils.isEmpty(task.fallbackRef.element)) {
                                    // Last choice: the fallback string, labelled CODABAR; an empty
                                    // fallback, as left when the bitmap could not be read, leads
                                    // to the failure branch.
                                    task.fragment.scanResult = ScanResult(
                                        task.fallbackRef.element, null, null,
                                        BarcodeFormat.CODABAR
                                    )
                                    task.fragment.resultHandler = ResultHandlerFactory.create(
                                        task.fragment.requireActivity(), task.fragment.scanResult
                                    )
                                    task.fragment.handleScanResult(
                                        task.fragment.scanResult,
                                        task.fragment.resultHandler,
                                        "gallery"
                                    )
                                } else {
                                    // 识别失败。
                                    task.fragment.scanResult = null
                                    // Clearing both fields keeps an earlier scan from staying on
                                    // the fragment after a failed gallery scan.
                                    task.fragment.resultHandler = null
                                    Toast.makeText(task.fragment.requireContext(),
                                        task.fragment.getString(R.string.no_qr_code),
                                        Toast.LENGTH_SHORT).show()
                                    task.fragment.reportScanFailed("gallery")
                                }
                            } catch (e: Exception) {
                                // An exception while building or handling the fallback result is
                                // treated the same as finding no code.
                                task.fragment.scanResult = null
                                task.fragment.resultHandler = null
                                Toast.makeText(task.fragment.requireContext(),
                                    task.fragment.getString(R.string.no_qr_code),
                                    Toast.LENGTH_SHORT).show()
                                task.fragment.reportScanFailed("gallery")
                                e.printStackTrace()
                            }
                        }
                    }
                }
                MODE_ERROR -> {
                    // Reached when run threw; the refs are ignored and the same failure steps as
                    // an empty decode are taken.
                    LoadingHelper.hide()
                    // 识别失败。
                    task.fragment.scanResult = null
                    task.fragment.resultHandler = null
                    Toast.makeText(task.fragment.requireContext(),
                        task.fragment.getString(R.string.no_qr_code),
                        Toast.LENGTH_SHORT).show()
                    task.fragment.reportScanFailed("gallery")
                }
                else -> throw NullPointerException()
            }
        }

        private companion object {
            const val MODE_END = 0
            const val MODE_ERROR = 1
        }
    }

    /**
     * Writes all three refs before posting GalleryResultTask, so the UI task reads completed
     * values.
     */
    override fun run() {
        var data = ""
        try {
            // An empty path returns before anything is posted, so no result task runs and
            // LoadingHelper.hide is not called from here.
            if (TextUtils.isEmpty(path)) {
                return
            }

            // Get image decode results.
            if (ScanEngine.instance == null) {
                ScanEngine.instance = ScanEngine()
            }
            // The check above makes sure the shared engine exists before load is called on it.
            ScanEngine.instance!!.load(path)
            // Clearing resultRef keeps a value from an earlier scan from winning the first-choice
            // branch in GalleryResultTask.
            resultRef.element = ""
            if (resultRef.element.isNullOrEmpty()) {
                barcodeRef.element = QrImageDecoder.decode(path)

                if (barcodeRef.element == null) {
                    // Make sure the shared scan engine exists before the fallback pass.
                    if (ScanEngine.instance == null) {
                        ScanEngine.instance = ScanEngine()
                    }
                    // decodeFile returns null for a missing or unreadable file; data then stays
                    // empty, so fallbackRef is set to empty.
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (bitmap != null) {
                        val width = bitmap.width
                        val height = bitmap.height
                        bitmap.getPixels(IntArray(width * height), 0, width, 0, 0, width, height)
                        data = "qrCodeString"
                    }
                    fallbackRef.element = data
                }
            }

            Logger.Logger.log("结果：：" + resultRef.element + "：：" +
                    barcodeRef.element?.text + ";;;;" + fallbackRef.element)

            // Posting through PictureThreadUtils moves the toast and fragment updates onto the UI
            // thread.
            PictureThreadUtils.runOnUiThread(GalleryResultTask(
                MODE_END, this))
        } catch (e: Exception) {
            // Any exception thrown while loading or decoding, including one from ScanEngine.load,
            // is reported as MODE_ERROR instead of being propagated.
            PictureThreadUtils.runOnUiThread(GalleryResultTask(
                MODE_ERROR, this))
        }
    }

    /**
     * 0 ends with whatever was decoded; 1 reports an error.
     */
    private companion object {
        const val MODE_END = 0
        const val MODE_ERROR = 1
    }
}

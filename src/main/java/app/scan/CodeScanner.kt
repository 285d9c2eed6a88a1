/*
 * Decodes barcodes from camera preview frames and from still bitmaps with a list of decoding
 * engines. setPreviewFrame copies each frame into a new FrameBuffers and publishes it in the
 * volatile frame field. Unless manualMode is set, two background threads each loop over the
 * current frame with one engine while running is true. Hits go through the synchronized
 * dispatchResult, which uses the shared ScanResultHolder list to confirm them, maps bounds to the
 * preview orientation and delivers the first accepted one to the callback. It then either
 * schedules a ResetTask for batch scanning or stops both loops.
 */
package app.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Build
import app.analytics.EventTracker
import app.barcode.image.FrameBuffers
import app.barcode.image.ZxingScanner
import app.barcode.vision.VisionReader
import app.camera.CameraController
import app.camera.PreviewListener
import app.camera.ScanResultHolder
import org.json.JSONArray
import qrcode.reader.detection.CodeFormat
import qrcode.reader.repository.local.LocalConfig
import timber.log.Timber
import java.util.EnumSet
import java.util.Timer
import java.util.concurrent.Executors

class CodeScanner(context: Context, manualMode: Boolean) {

    /**
     * The first thread always uses index 0 and the second index 1, so when manualMode is false
     * this list needs at least two engines.
     */
    @JvmField val decoders = ArrayList<ScanEngine>()
    val executor = Executors.newFixedThreadPool(3)
    var callback: PreviewListener? = null
    @JvmField var scanned = false
    @JvmField var timer: Timer? = null
    @JvmField var orientation = 0
    @JvmField var listener: ResultListener? = null
    @JvmField var mirrored = false
    /**
     * Volatile so both loops see the stop written by dispatchResult.
     */
    @Volatile @JvmField var running = true
    @JvmField var firstThread: Thread? = null
    @JvmField var secondThread: Thread? = null
    /**
     * Replaced whole on each frame, never filled in place, so a thread reads either the old or the
     * new buffer.
     */
    @Volatile var frame: FrameBuffers? = null

    interface ResultListener

    init {
        if (LocalConfig.isShowBatchScan && LocalConfig.isBatchScanOpen) {
            // The timer exists only in batch mode; elsewhere it stays null and dispatchResult
            // stops the loops instead.
            timer = Timer()
        }
        val engines = ArrayList<ScanEngine>()
        try {
            val array = JSONArray("[]")
            for (i in 0 until array.length()) {
                EngineFactory.createEngine(context, array.optJSONObject(i))?.let { engines.add(it) }
            }
        } catch (ignored: Exception) { EngineFactory.closeAll(engines) }
        // When no engine was built, two engines are added that both accept the same fifteen
        // formats.
        if (engines.isEmpty()) {
            engines.add(ZxingScanner(context, EnumSet.of(CodeFormat.AZTEC, CodeFormat.QR_CODE, CodeFormat.EAN_13, CodeFormat.EAN_8, CodeFormat.UPC_A, CodeFormat.UPC_E, CodeFormat.DATA_MATRIX, CodeFormat.CODE_39, CodeFormat.CODE_93, CodeFormat.CODE_128, CodeFormat.CODABAR, CodeFormat.RSS_14, CodeFormat.RSS_EXPANDED, CodeFormat.PDF_417, CodeFormat.ITF)))
            engines.add(VisionReader(context, EnumSet.of(CodeFormat.AZTEC, CodeFormat.QR_CODE, CodeFormat.EAN_13, CodeFormat.EAN_8, CodeFormat.UPC_A, CodeFormat.UPC_E, CodeFormat.DATA_MATRIX, CodeFormat.CODE_39, CodeFormat.CODE_93, CodeFormat.CODE_128, CodeFormat.CODABAR, CodeFormat.RSS_14, CodeFormat.RSS_EXPANDED, CodeFormat.PDF_417, CodeFormat.ITF)))
        }
        decoders.addAll(engines)
        if (!manualMode) {
            // Neither loop sleeps, so the current frame is decoded again and again until it is
            // replaced, and each repeat hit reaches the filter.
            firstThread = Thread(object : Runnable {
                override fun run() {
                    while (running) {
                        frame?.let { currentFrame ->
                            val result = decoders[0].decodeFrame(currentFrame)
                            if (result != null) { Timber.d("${"扫码结果" + result.text}--->${result.info}"); dispatchResult(this@CodeScanner, result) }
                        }
                    }
                }
            }).apply { start() }
            secondThread = Thread(object : Runnable {
                override fun run() {
                    while (running) {
                        frame?.let { currentFrame ->
                            val result = decoders[1].decodeFrame(currentFrame)
                            if (result != null) { Timber.d("${"扫码结果" + result.text}--->${result.info}"); dispatchResult(this@CodeScanner, result) }
                        }
                    }
                }
            }).apply { start() }
        }
        Timber.d("${"扫码结果" + Build.BRAND}--->${Build.VERSION.RELEASE}")
    }

    /**
     * Tries the engines in order and returns the first non-null result; the helper bitmaps on the
     * holder are recycled, the caller's bitmap is not.
     */
    fun decode(bitmap: Bitmap): DecodeResult? {
        val holder = BitmapHolder(bitmap)
        var result: DecodeResult? = null
        for (engine in decoders) { result = engine.decodeBitmap(holder); if (result != null) break }
        holder.inverted?.recycle(); holder.auxiliary?.recycle()
        return result
    }
    fun setPreviewFrame(callback: PreviewListener, data: ByteArray, width: Int, height: Int, flip: Boolean, orientation: Int) {
        this.callback = callback
        val buffers = FrameBuffers(width, height)
        // With flip, the first width * height bytes go to the rotated buffer and the sizes swap,
        // so a 640x480 frame is stored as width 480, height 640.
        if (flip) { System.arraycopy(data, 0, buffers.rotated, 0, width * height); buffers.rawCached = false; buffers.rotatedCached = true; buffers.width = height; buffers.height = width }
        else { System.arraycopy(data, 0, buffers.buffer, 0, width * height); buffers.rawCached = true; buffers.rotatedCached = false; buffers.width = width; buffers.height = height }
        // Derived buffers are marked stale so they are rebuilt from the new data.
        buffers.binaryCached = false; buffers.flippedCached = false
        frame = buffers
    }

    companion object {
        /**
         * Synchronized on the companion so hits from both threads update the shared list one at a
         * time.
         */
        @Synchronized private fun dispatchResult(scanner: CodeScanner, result: DecodeResult) {
            if (ScanResultHolder.results == null) ScanResultHolder.results = ArrayList(2)
            val results = ScanResultHolder.results!!
            Timber.d("${"扫码结果filter" + results + "--" + result.text}--->${result.info}")
            val formatType = ScanResultHolder.FormatIndexMap.formatIndices[result.format.ordinal]
            var filtered: Boolean
            // Some formats pass at once; the others only when they repeat one of the last two results
            when (formatType) { 1, 2, 3, 4, 5 -> { results.clear(); filtered = true }
                else -> { var filter2 = false; if (results.isNotEmpty()) for (entry in results) { if (entry.format == result.format && entry.text == result.text) { filter2 = true; break } }; if (filter2) { results.clear(); filtered = true } else { if (results.size >= 2) results.removeAt(0); results.add(result); filtered = false } } }
            // Type 3 passes at once; a QR hit passes only if it matches one of the last two. QR
            // "A", then "B", then "A" passes on the third call and the list is cleared.
            if (filtered && !scanner.scanned) {
                Timber.d("${"扫码结果筛选后" + result.text}--->${result.info}")
                // The preview timestamp is set only when a listener is present.
                val endTime = scanner.listener; if (endTime != null) { Timber.d("扫码结果设置时间戳"); CameraController.lastPreviewTime = System.currentTimeMillis() }
                val cameraCallback = scanner.callback; if (cameraCallback != null) cameraCallback.onFrame(result)
                val mirrorMode = scanner.orientation; val originalFlipped = scanner.mirrored
                // Map the result bounds to the preview's orientation and mirroring
                val originalBounds = RectF(result.bounds)
                // Bounds are in 0..1, so a flip is 1 minus the opposite edge. Mirrored at 0 or 270
                // flips vertically, for example top 0.2 and bottom 0.5 become 0.5 and 0.8; at 180
                // or other angles it flips horizontally. Unmirrored 180 and 270 flip both axes.
                if (originalFlipped) { if (mirrorMode == 0) { result.bounds.top = 1.0f - originalBounds.bottom; result.bounds.bottom = 1.0f - originalBounds.top }
                else if (mirrorMode != 180) if (mirrorMode != 270) { result.bounds.left = 1.0f - originalBounds.right; result.bounds.right = 1.0f - originalBounds.left }
                else { result.bounds.top = 1.0f - originalBounds.bottom; result.bounds.bottom = 1.0f - originalBounds.top }
                else { result.bounds.left = 1.0f - originalBounds.right; result.bounds.right = 1.0f - originalBounds.left } }
                else if (mirrorMode == 180) { result.bounds.left = 1.0f - originalBounds.right; result.bounds.top = 1.0f - originalBounds.bottom; result.bounds.right = 1.0f - originalBounds.left; result.bounds.bottom = 1.0f - originalBounds.top }
                else if (mirrorMode == 270) { result.bounds.left = 1.0f - originalBounds.right; result.bounds.top = 1.0f - originalBounds.bottom; result.bounds.right = 1.0f - originalBounds.left; result.bounds.bottom = 1.0f - originalBounds.top }
                scanner.scanned = true
                // In batch mode scanned stays true until the ResetTask runs 1500 ms later;
                // otherwise running is cleared and both loops end.
                if (LocalConfig.isShowBatchScan && LocalConfig.isBatchScanOpen) scanner.timer?.schedule(ResetTask(scanner), 1500L) else scanner.running = false }
            // Logged for every result, even those filtered out; the code text is cut to 80
            // characters.
            EventTracker.instance.logEvent("img_decoded", null, null, null, mapOf(Pair("code_type", result.format.name ?: "UNKNOWN"), Pair("code", result.text?.takeIf { it.isNotEmpty() }?.let { it.take(80) } ?: ""), Pair("decoder", result.info ?: ""))) } }
}

/*
 * Copy, share and export helpers for scan results. copyText and shareText first log an analytics
 * event with the content cut to 80 characters, then copyText puts the text on the clipboard and
 * shareText opens a text chooser. saveBitmapToCache and shareCsv write files into the external
 * cache, which shareImage and shareCsv hand to other apps through the package's ".logfileprovider"
 * FileProvider authority with read permission granted. csvText quotes a single cell, while
 * shareCsv writes prebuilt row strings unchanged.
 */
package qrcode.reader.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import app.analytics.EventTracker

import com.google.zxing.BarcodeFormat

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat

import qrcode.barcode.qr.scanner.reader.scan.free.R

object ShareUtils {
    @JvmField
    val instance = this

    /**
     * Fetched lazily on the first copy from that caller's context and reused afterwards.
     */
    private var clipboardManager: ClipboardManager? = null

    fun copyText(context: Context, text: String?, source: String? = null, type: String? = null, format: BarcodeFormat?) {
        val codeSource = source ?: "scanner"
        val codeFormat = format?.name
        // Only the logged value is shortened: a 200-character text is logged as its first 80
        // characters, null is logged as an empty string, and the full text is still copied.
        val codeContent = if (text != null && text.isNotEmpty()) {
            if (text.length > 80) {
                text.substring(0, 80)
            } else text
        } else text
        EventTracker.logEvent("resultCopy_clk", ext = mapOf(
                "source" to codeSource,
                "type" to (type ?: "UNKNOWN"),
                "code_type" to (codeFormat ?: "UNKNOWN"),
                "code" to (codeContent ?: "")))
        // The event is logged even for empty text; only the clipboard step is skipped.
        if (TextUtils.isEmpty(text)) {
            return
        }
        if (clipboardManager == null) clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager?.setPrimaryClip(ClipData.newPlainText("text", text))
        // The toast appears only when the clipboard reports holding a clip after the copy.
        if (clipboardManager?.hasPrimaryClip() == true) {
            Toast.makeText(context, R.string.copied, Toast.LENGTH_LONG).show()
        }
    }

    fun saveBitmapToCache(context: Context, bitmap: Bitmap): File {
        // Every call writes the same share.png, replacing the previous image.
        val file = File(context.externalCacheDir, "share.png")
        try {
            val os = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            os.flush()
            os.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }


    /**
     * 分享文字
     */
    fun shareText(context: Context, title: String, content: String, source: String? = null, type: String? = null, format: BarcodeFormat?) {
        val codeFormat = format?.name
        // As in copyText, only the analytics value is cut to 80 characters; the full content is
        // shared.
        val codeContent = if (content.isNotEmpty()) {
            if (content.length > 80) {
                content.substring(0, 80)
            } else content
        } else content ?: ""
        EventTracker.logEvent("resultShare_clk", ext = mapOf(
                "source" to (source ?: ""),
                "type" to (type ?: "UNKNOWN"),
                "code_type" to (codeFormat ?: "UNKNOWN"),
                "code" to (codeContent ?: "")))
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, content)
            context.startActivity(Intent.createChooser(intent, title))
        } catch (e: Exception) {
            return
        }
    }

    /**
     * The CONTENT cell of an export row, the text with its tab, quoted when it holds a comma, a
     * quote or a line break.
     */
    fun csvText(text: String?): String {
        // The tab is appended before the check, so "a,b" becomes a quoted cell holding a,b and the
        // tab, and an embedded quote is doubled; null becomes the text null followed by a tab.
        val cell = "$text\t"
        return if (cell.any { it == ',' || it == '"' || it == '\r' || it == '\n' }) "\"" + cell.replace("\"", "\"\"") + "\"" else cell
    }

    /**
     * 分享文件
     */
    fun shareCsv(context: Context, datas: ArrayList<String>) {
        val cacheDir = context.externalCacheDir
        // Creates only the cache folder itself, not missing parents.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir()
        }
        val dateFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val fileNamePrefix = "QRcode_"
        val fileSuffix = ".csv"
        // The name is QRcode_ plus local time as yyyyMMddHHmmss; two exports in the same second
        // share a name, and the later one overwrites the earlier.
        val fileName = "$fileNamePrefix${dateFormat.format(System.currentTimeMillis())}"
        val csvFile = File(cacheDir, "$fileName$fileSuffix")
        try {
            csvFile.createNewFile()
        } catch (e: IOException) {
            Log.e("ShareUtils", "createCsvFile: ${e.message}")
        }
        if (csvFile.exists()) {
            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(csvFile)
            } catch (e: FileNotFoundException) {
                Log.e("ShareUtils", "writeDataToFile: ${e.message}")
            }

            // The mark comes first so readers can detect the UTF-8 encoding of the rows.
            fos?.let {
                try {
                    // UTF-8 byte order mark
                    fos.write(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Rows are written in list order as UTF-8 with no separators added, so each string
            // must carry its own line ending.
            val rows = datas.toArray(arrayOfNulls<String>(datas.size))
            try {
                for (item in rows) {
                    fos?.write(item?.toByteArray())
                }
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("ShareUtils", "writeDataToFile: ${e.message}")
            }
        } else {
            Log.e("ShareUtils", "创建CSV文件失败")
        }
        // The uri becomes null if the provider cannot map the file; the chooser is still started,
        // with a null stream.
        val uri = try {
            val filePath = context.packageName + ".logfileprovider"
            val uri = FileProvider.getUriForFile(context, filePath, csvFile)
            Log.e("ShareUtils", "onSuccess: 文件路径：$filePath")
            Log.e("ShareUtils", "onSuccess: 文件路径：$uri")
            Log.e("ShareUtils", "onSuccess: 文件路径：$csvFile")
            uri
        } catch (e: Exception) {
            null
        }

        Log.e("ShareUtils", "startIntent: ${uri.toString()}")
        Log.e("ShareUtils", "startIntent: $fileName")

        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName)
        intent.type = "application/vnd.ms-excel"
        context.startActivity(Intent.createChooser(intent, "share"))

    }

    fun shareImage(context: Context, bitmap: Bitmap) {
        try {
            val share = Intent()
            // The bitmap is written to share.png first, then exposed through the provider; any
            // failure ends the method silently.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".logfileprovider", saveBitmapToCache(context, bitmap))

            share.type = "image/*"
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(share, "share"))
        } catch (e: Exception) {
            return
        }
    }

    enum class ShareType {
        SMS,
        WHATAPP,
        SNAPCHAT,
        TIKTOK,
        MORE,
        OTHER
    }
}

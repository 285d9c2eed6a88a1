/*
 * Sends analytics events through one shared EventLogger, which is built when the object is first
 * used, with cloud logging and the log switch turned on. Each log helper puts its fields into a
 * map, replaces most nulls with "" or "UNKNOWN", and cuts codes, product names and urls longer
 * than 80 characters down to their first 80. It then passes the map to logEvent, which calls the
 * logger's track. logScanSucceedCounted also raises a stored counter and puts it in the event
 * name.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import com.google.zxing.BarcodeFormat
import eventlog.sdk.core.EventLogger
import app.util.TypeUtilsKt
import qrcode.reader.repository.local.LocalConfig

object EventTracker {
  @JvmField val instance = this

  /**
   * The logger is built in the object's initializer, so getAppContext must already return an
   * Application on first use, or the cast throws.
   */
  private val logger = EventLogger.getInstance().apply {
    enableCloudLog = true
    enableLogSwitch = true
  }.init(TypeUtilsKt.getAppContext() as Application, null)

  @JvmStatic @JvmOverloads
  fun logEvent(
    event: String,
    adid: String? = null,
    pub: String? = null,
    duration: Long? = null,
    ext: Map<String, Any?> = emptyMap()
  ) {
    // The ext map is copied into a new LinkedHashMap before track gets it, and the last argument
    // to track is always false.
    logger.track(event, adid, pub, LinkedHashMap(ext), false)
  }

  // Codes, product names and urls are cut to 80 characters before logging.
  fun logGenerateCodeSucceed(type: String?, code: String?) =
    logEvent("generateCodeSucceed", ext = hashMapOf("type" to (type ?: ""),
        "code_type" to BarcodeFormat.QR_CODE.name,
            "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: ""))
    ))

  /**
   * Sends the same fields as logCreateFolderSucceed; only the event name differs.
   */
  fun logCreateFolderClick(source: String, type: String) =
    logEvent("createFolder_clk", ext = hashMapOf(
			"source" to source,
			"type" to type
    ))

  fun logCreateFolderSucceed(source: String, type: String) =
    logEvent("createFolderSucceed", ext = hashMapOf(
			"source" to source,
			"type" to type
    ))

  /**
   * code_type falls back to "UNKNOWN", but type and product_source can go into the map as null. A
   * 120-character product name is logged as its first 80 characters.
   */
  fun logProductInfo(
    source: String,
    mediaType: String?,
    codeType: String?,
    code: String?,
    productName: String?,
    productSource: String?
  ) =
    logEvent("productInfo", ext = hashMapOf(
			"source" to source,
			"type" to mediaType,
			"code_type" to (codeType ?: "UNKNOWN"),
            "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
            "product_name" to (if ((productName?.length ?: 0)?.let { it > 80 } == true) productName!!.substring(0, 80) else (productName ?: "")),
			"product_source" to productSource
    ))

  /**
   * url cannot be null here, so only its length is checked; type and code_type can be logged as
   * null.
   */
  fun logResultSearchClick(
    source: String,
    type: String?,
    codeType: String?,
    code: String?,
    url: String
  ) {
    logEvent("resultSearch_clk", ext = hashMapOf(
      "source" to source,
      "type" to type,
      "code_type" to codeType,
      "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
      "url" to (if (url.length > 80) url.substring(0, 80) else url)
    ))
  }

  /**
   * The caller chooses the event name; every nullable field is replaced, so a null url is logged
   * as "".
   */
  fun logEventWithCode(
    event: String,
    source: String,
    type: String?,
    codeType: String?,
    code: String?,
    url: String?
  ) {
    logEvent(event, ext = hashMapOf(
      "source" to source,
      "type" to (type ?: "UNKNOWN"),
      "code_type" to (codeType ?: "UNKNOWN"),
      "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
      "url" to (if ((url?.length ?: 0)?.let { it > 80 } == true) url!!.substring(0, 80) else (url ?: ""))
    ))
  }

  /**
   * The same as logEventWithCode with a fixed event name, except that code_type can stay null.
   */
  fun logWebViewClick(
    source: String,
    type: String?,
    codeType: String?,
    code: String?,
    url: String?
  ) {
    logEvent("webView_clk", ext = hashMapOf(
      "source" to source,
      "type" to (type ?: "UNKNOWN"),
      "code_type" to codeType,
      "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
      "url" to (if ((url?.length ?: 0)?.let { it > 80 } == true) url!!.substring(0, 80) else (url ?: ""))
    ))
  }

  fun logScanResult(
    source: String,
    type: String?,
    codeType: String?,
    code: String?
  ) {
    logEvent("scanResult", ext = hashMapOf(
      "source" to source,
      "type" to (type ?: "UNKNOWN"),
      "code_type" to (codeType ?: "UNKNOWN"),
      "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: ""))
    ))
  }

  /**
   * A null decoder is logged as a fixed default name.
   */
  fun logScanSucceed(
    source: String,
    type: String?,
    codeType: String?,
    code: String?,
    decoder: String? = null
  ) {
    logEvent("scanSucceed", ext = hashMapOf(
      "source" to source,
      "type" to (type ?: "UNKNOWN"),
      "code_type" to (codeType ?: "UNKNOWN"),
            "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
            "decoder" to (decoder ?: "HuaWei")
    ))
  }

  fun logScanSucceedCounted(
    source: String,
    type: String?,
    codeType: String?,
    code: String?,
    decoder: String? = null
  ) {
    // Counts successful scans; the event name carries the count up to 11.
    val localConfig = LocalConfig
    // The counter is saved before it is read again at 162 and 165. If scanSucceedNum reads back 4
    // after saving, the event is named scanSucceed_4; from 12 upward, every call logs
    // scanSucceed_over11.
    localConfig.saveInt("scan_succeed_num", localConfig.scanSucceedNum + 1)
    val params = hashMapOf(
      "source" to source,
      "type" to (type ?: "UNKNOWN"),
      "code_type" to (codeType ?: "UNKNOWN"),
            "code" to (if ((code?.length ?: 0)?.let { it > 80 } == true) code!!.substring(0, 80) else (code ?: "")),
            "decoder" to (decoder ?: "HuaWei")
    )
    if (localConfig.scanSucceedNum > 11) {
      logEvent("scanSucceed_over11", ext = params)
    } else {
      logEvent(
        "scanSucceed_" + localConfig.scanSucceedNum,
        ext = params
      )
    }
  }

  // The page of each activity is reported to the logger on resume and pause (BaseActivity).
  @JvmStatic
  fun onResume(activity: Activity, page: String) {
    // onResume passes the activity and the page name; onPause passes only the page name.
    logger.onPageResume(activity, page)
  }

  @JvmStatic
  fun onPause(page: String) {
    logger.onPagePause(page)
  }
}

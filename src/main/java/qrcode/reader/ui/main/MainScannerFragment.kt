/*
 * Runs the camera scanning screen. It asks for camera permission, drives a scan surface view and
 * its flash, and turns each decoded code, typed barcode or picked gallery image into a history
 * record, an analytics event and a result screen. Decoded results go from the scan callback into
 * handleScanResult, which sorts the format into a kind. From there a result is either added to a
 * batch list stored in LocalConfig, sent to a product display or lookup, or saved and passed to
 * navigateToResult. The fields scanResult and resultHandler carry the current result between those
 * steps. onPause detaches the scan callback and onResume rebuilds listeners, config and the
 * surface, so results are handled only while resumed.
 */
package qrcode.reader.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.analytics.EventTracker
import app.history.ServerCode
import app.result.actions.BaseResultHandler
import app.result.actions.ResultHandlerFactory
import app.scan.listeners.GalleryDecodeTask
import app.scan.listeners.HistoryEntityObserver
import app.scan.listeners.OpenPhotosPermissionConsumer
import app.scan.listeners.RequestResultObserver
import app.scan.listeners.VipStatusObserver
import app.util2.DisplayUtils
import cn.bertsir.zbar.model.MNScanConfig
import cn.bertsir.zbar.view.ScanSurfaceView
import com.google.zxingcore.BarcodeFormat
import com.google.zxingcore.client.result.ParsedResultType
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import i.a.a.j.b
import j.i.f.j_2
import j.v.a.i_2
import kotlin.jvm.internal.Ref
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import p.b.d0.e.g_2
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.route.ContactPermissionHelper
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.ui.scanResult.ScanQRCodeCalendarResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeEmailResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeGeoResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeMsgResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeSpotifyResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeVcardResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeViberWhatsAppResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeWifiResultActivity
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.MainViewModel
import qrcode.reader.viewmodels.OpenFoodFactsViewModel
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientImageView
import qrcode.reader.views.gradient.GradientTextView
import z.a.a_2

/**
 * Implements SurfaceHolder.Callback so it learns when the preview surface exists. hasSurface and
 * isResumed together decide whether the holder is given to the scan view right away or later, from
 * surfaceCreated.
 */
class MainScannerFragment : MainBaseFragment(), SurfaceHolder.Callback {
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume reads it to choose between reusing
     * the current holder and registering this fragment as the holder's callback.
     */
    private var hasSurface: Boolean = false
    /**
     * Built once by initScanConfig and then reused, because later calls find it non-null.
     */
    private var scanConfig: MNScanConfig? = null

    /**
     * Toggled by the light button and forced back to false by closeCamera, which runs from onPause
     * and onDestroy.
     */
    private var cameraOpen = false //false 闪光灯关闭，true 闪光灯打开
    /**
     * Assigned in onViewCreated and null before that, so the safe calls in checkCameraPermission
     * and the photo button do nothing if they run earlier.
     */
    private var permissionRequester: i_2? = null
    /**
     * Set by the scan callback and by manual entry, read by the product branch of
     * handleScanResult, and cleared at the end of the type switch in navigateToResult.
     */
    var scanResult: j_2? = null // 用于分析扫码结果
    /**
     * Created by ResultHandlerFactory together with scanResult. Its parsed type drives the
     * analytics fields and the choice of result screen.
     */
    var resultHandler: BaseResultHandler? = null
    /**
     * Created lazily by startScanLineAnimation, paused in onPause, and cancelled and dropped in
     * onDestroyView.
     */
    private var scanLineAnimator: ObjectAnimator? = null
    /**
     * Stays -1 until the first classification. handleScanResult then sets 2 for two-dimensional
     * formats, 1 for linear product formats and 3 for anything else.
     */
    private var resultKind: Int = -1
    /**
     * Compared in onActivityResult to recognise the return from the picture selector.
     */
    val photoRequestCode = 10010
    /**
     * Starts as scanner. It becomes setBarcode for manual entry, or the caller's source on the
     * product path, and is passed to the product detail screen.
     */
    var scanSource = "scanner"
    /**
     * Nullable, but always read with == true, so null counts as not resumed.
     */
    private var isResumed: Boolean? = false

    // 在Activity或Fragment中初始化ViewModel
    val mainViewModel: MainViewModel by viewModels { provideViewModelFactory(this) }
    private val billingViewModel: BillingViewModel by viewModels { provideViewModelFactory(this) }
    private val openFoodFactsViewModel: OpenFoodFactsViewModel by viewModels { provideViewModelFactory(this) }
    /**
     * Replaced with a fresh copy of the stored batch list on every batch scan, so it mirrors
     * LocalConfig rather than growing on its own.
     */
    var batchHistory = mutableListOf<HistoryEntity>()


    /**
     * Requests camera permission and branches on two flags of the returned object. With the first
     * flag set, it hides the settings panel, shows the scan box, starts the scan line and passes
     * the beep and vibrate settings to the scan view. With the second flag set, it shows the
     * camera permission dialog, whose callback calls this method again. With neither flag, it
     * swaps the scan box for the settings panel.
     */
    @SuppressLint("CheckResult")
    fun checkCameraPermission() {
        permissionRequester?.a(Manifest.permission.CAMERA)
            ?.d(g_2 { permission ->
                if (permission.b) {
                    a_2.c.c("获取相机权限" + Thread.currentThread().name)
                    view?.findViewById<GradientConstraintLayout>(R.id.clGoSetting)?.isVisible =
                        false
                    view?.findViewById<ConstraintLayout>(R.id.clBox)?.isVisible = true
                    startScanLineAnimation()
                    view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.e(
                        LocalConfig.isPlayBeep,
                        LocalConfig.isVibrate
                    )
                } else if (permission.c) {
                    DialogUtils.showCameraPermissionDialog(requireContext()) {
                        checkCameraPermission()
                    }
                } else {
                    // The settings panel's tvOpenSetting button opens the app settings page, set
                    // up at the end of initView.
                    view?.findViewById<GradientConstraintLayout>(R.id.clGoSetting)?.isVisible =
                        true
                    view?.findViewById<ConstraintLayout>(R.id.clBox)?.isVisible = false
                }
            })

    }

    /**
     * Order matters here: permissionRequester is assigned before checkCameraPermission runs at the
     * end, which would otherwise do nothing because of its safe call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the display awake while scanning. onPause clears this flag and onResume adds it
        // again.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        permissionRequester = i_2(this)
        initView()
        initScanConfig()

        i.a.a.k.d.c(requireActivity())
        i.a.a.k.d.a(context)

        if (scanConfig?.isStatusBarDarkMode == true) {
            i.a.a.k.d.b(requireActivity())
        }
        scanConfig?.statusBarColor

        // The same Ref instance goes to both HistoryEntityObserver and RequestResultObserver, so
        // the two observers share one mutable slot, which starts empty.
        val dialogRef = Ref.ObjectRef<Any?>()
        dialogRef.element = null
        mainViewModel.selectedHistory.observe(viewLifecycleOwner, HistoryEntityObserver(this, dialogRef))

        billingViewModel.inAppSkus.observe(viewLifecycleOwner, VipStatusObserver(this))

        openFoodFactsViewModel.product.observe(viewLifecycleOwner, RequestResultObserver(this, dialogRef))
        checkCameraPermission()
    }

    /**
     * Builds the default config only when none exists, but pushes it to the scan view on every
     * call. Since onResume calls this each time, the same instance is applied again.
     */
    fun initScanConfig() {
        if (scanConfig == null) {
            scanConfig = MNScanConfig.b()
                .a()
        }
        a_2.c.c(logTag, "initIntent")

        requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
            .setScanConfig(scanConfig)
    }

    /**
     * Attaches every click listener and the scan callback. It runs from both onViewCreated and
     * onResume. The run on resume is what restores the scan callback that onPause sets to null.
     */
    fun initView() {
        a_2.c.c(logTag, "init")
        requireView().findViewById<GradientConstraintLayout>(R.id.clIapEnter)
            .let { clIapEnter ->
                clIapEnter.clickWithTrigger {
                    PROActivity.start(
                        requireContext(), "scanBanner"
                    )
                }
            }

        requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
            .a(requireActivity(), true, true)
        requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
            .setOnScanCallback(object : b {

                override fun a(msg: String) {
                    a_2.c.c("相机未打开")
                    requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).i_4 =
                        false
                }

                // Success path. The previous result is dropped first, so if the fragment is no
                // longer alive both fields stay null and nothing is handled. The source is
                // batchScan only when batch scanning is both shown and switched on; shown but off
                // gives scanner.
                override fun b(result: j_2, barcode: Bitmap) {
                    scanResult = null
                    resultHandler = null
                    a_2.c.c("扫码成功")
                    if (!isFragmentAlive) {
                        return
                    }
                    scanResult = result
                    resultHandler = ResultHandlerFactory.create(requireActivity(), result)
                    handleScanResult(
                        scanResult,
                        resultHandler,
                        if (LocalConfig.isShowBatchScan && LocalConfig.isBatchScanOpen) "batchScan" else "scanner"
                    )
                    // Runs after handleScanResult returns, including after its early return on the
                    // batch path.
                    requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).i_4 =
                        false
                }
            })

        //手动输入
        requireView().findViewById<GradientImageView>(R.id.clInput).clickWithTrigger {
            // Pauses scanning while the entry dialog is open. The dialog's second callback calls
            // onResume, which runs initView again and reattaches the scan callback.
            onPause()
            DialogUtils.showSetBarcodeDialog(requireActivity(), { barcodeValue ->
                if (barcodeValue.isNotEmpty()) {
                    scanResult = null
                    resultHandler = null

                    // A typed value is wrapped as a CODE_128 result with the two middle arguments
                    // null. Manual entry repeats the product path here instead of calling
                    // handleScanResult, so it never joins the batch list and always goes to
                    // product display or lookup.
                    scanResult = j_2(
                        barcodeValue,
                        null, null,
                        BarcodeFormat.CODE_128
                    )
                    resultHandler = ResultHandlerFactory.create(requireActivity(), scanResult)
                    // The logged kind is fixed to product. The format name comes from the CODE_128
                    // value set just above; UNKNOWN would appear only if the result were null.
                    val input = "product"
                    val scanResultType = scanResult?.d?.name ?: "UNKNOWN"
                    // 手动输入条码
                    EventTracker.instance.logScanResult(
                        "setBarcode",
                        input,
                        scanResultType,
                        barcodeValue
                    )
                    // 扫描成功后
                    EventTracker.instance.logScanSucceedWithDefaults(
                        "setBarcode",
                        input,
                        scanResultType,
                        barcodeValue,
                    )
                    scanSource = "setBarcode"
                    // A locally cached product is saved with the record and shown at once.
                    // Otherwise no record is saved here and a product request starts; its outcome
                    // reaches the RequestResultObserver attached in onViewCreated.
                    if (LocalConfig.getProduct(scanResult?.a) != null) {
                        val product = LocalConfig.getProduct(scanResult?.a)
                        saveScanRecord(scanResult, resultHandler, product)
                        OpenFoodFactsDetailActivity.start(
                            requireContext(),
                            scanResult,
                            product,
                            null,
                            scanSource
                        )
                    } else {
                        hideActivityLoadingDialog()
                        val url = "https://world.openfoodfacts.org/api/v0/product/${barcodeValue}.json"
                        openFoodFactsViewModel.loadProduct(url)
                    }
                }
            }, {
                onResume()
            })
        }

        //开启或者关闭闪光灯
        requireView().findViewById<GradientImageView>(R.id.clScanLight).clickWithTrigger {
            // Without camera permission the flash button does nothing, so cameraOpen cannot
            // change.
            val permissionGranted: Boolean = ContactPermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
            if (!permissionGranted) {
                return@clickWithTrigger
            }

            // Turning the flash off goes through closeCamera, which also restores the off icon.
            // Turning it on calls f() on the scan view's camera manager and shows the on icon.
            if (cameraOpen) {
                closeCamera()
            } else {
                if (!cameraOpen) {
                    cameraOpen = true
                    a_2.c.c(logTag, "open")
                    view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.cameraManager?.f()
                    view?.findViewById<GradientImageView>(R.id.clScanLight)
                        ?.setImageResource(R.drawable.icon_light_on)
                }
            }
        }

        //获取相册
        requireView().findViewById<GradientImageView>(R.id.clPhoto).clickWithTrigger {
            // Requests both storage permissions. OpenPhotosPermissionConsumer receives the outcome
            // along with this fragment.
            permissionRequester?.a(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
                ?.d(OpenPhotosPermissionConsumer(this))
        }

        //开启或者关闭连扫
        requireView().findViewById<GradientImageView>(R.id.clBatchScanOffOn).clickWithTrigger {
            // Switching batch mode off hides the batch panel and stores the flag. If history
            // saving is on, it moves the stored batch list into the database. The stored list is
            // cleared either way, so with saving off the batch entries are dropped.
            if (LocalConfig.isBatchScanOpen) {
                requireView().findViewById<GradientImageView>(R.id.clBatchScanOffOn)
                    .setImageResource(R.drawable.icon_batch_scan_off)
                requireView().findViewById<GradientConstraintLayout>(R.id.clBatchScan)
                    .setVisibility(View.GONE)
                LocalConfig.setBoolean("batch_scan_isOpen", false)

                // 如果连扫关闭时，既要保存扫描记录逻辑
                if (LocalConfig.isSaveHistory) {
                    mainViewModel.insertHistoryList(LocalConfig.getHistoryListData()?.historyEntities?.toMutableList())
                }
                LocalConfig.saveHistoryListData(null)
            } else {
                // Switching batch mode on shows the panel and its count from the stored list, and
                // writes the flag afterwards.
                requireView().findViewById<GradientImageView>(R.id.clBatchScanOffOn)
                    .setImageResource(R.drawable.icon_batch_scan_on)
                requireView().findViewById<GradientConstraintLayout>(R.id.clBatchScan)
                    .setVisibility(View.VISIBLE)
                updateBatchCount(LocalConfig.getHistoryListData()?.historyEntities?.toMutableList())
                LocalConfig.setBoolean("batch_scan_isOpen", true)
            }
        }

        // Tapping the count row opens the full batch list.
        requireView().findViewById<LinearLayout>(R.id.llScanNum).clickWithTrigger {
            BatchScanListActivity.start(requireContext())
        }

        // 打开APP权限设置
        requireView().findViewById<GradientTextView>(R.id.tvOpenSetting).clickWithTrigger {
            ContactPermissionHelper.openAppSettings(requireActivity())
        }
    }

    /**
     * Classifies the format, logs a success event, then routes the result. A batchScan result goes
     * only to the stored batch list. Kind 1 goes to product display or lookup. Kinds 2 and 3 are
     * saved and navigated, and kind 3 first requires non-empty text.
     */
    fun handleScanResult(
        result: j_2?,
        handler: BaseResultHandler?,
        source: String
    ) {
        requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).i_4 = false
        // If the format's string form were blank, resultKind would keep its previous value. A null
        // result turns into the string null, which is not blank, so it reaches the else case and
        // becomes 3.
        if (!result?.d.toString().isBlank()) {
            when (result?.d) {
                BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE,
                BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE -> {
                    resultKind = 2
                }

                BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E -> {
                    resultKind = 1
                }

                else -> resultKind = 3
            }
        }
        // Product formats are logged with the fixed kind PRODUCT. Other kinds use the parsed type
        // name from the handler that was passed in.
        if (resultKind == 1) {
            EventTracker.instance.logScanSucceedWithDefaults(
                source,
                "PRODUCT",
                result?.d?.name,
                result?.a
            )
        } else {
            EventTracker.instance.logScanSucceedWithDefaults(
                source,
                handler?.parsedResult?.a?.name,
                result?.d?.name,
                result?.a
            )
        }

        // Batch scans never open a result screen. Any entry with the same text is removed and the
        // new one is put at index 0, so scanning a code again moves it to the front. For example,
        // stored texts B, A plus a scan of A give A, B, and the count stays 2.
        if (source == "batchScan") {

            batchHistory =
                LocalConfig.getHistoryListData()?.historyEntities?.toMutableList() ?: mutableListOf()
            val historyEntity: HistoryEntity? =
                batchHistory.firstOrNull { it.text == result?.a }
            if (historyEntity != null) {
                batchHistory.remove(historyEntity)
            }

            // Every new batch entry gets 0 as its first argument and the current time as its
            // timestamp, and starts checked.
            val historyEntityNew = HistoryEntity(
                0,
                result?.a,
                result?.d,
                resultHandler?.displayContents().toString(),
                System.currentTimeMillis(),
                resultHandler?.parsedResult?.a,
            )
            historyEntityNew.checked = true
            batchHistory.add(0, historyEntityNew)
            // The whole list is written back first, then the count display is refreshed from that
            // same list.
            LocalConfig.saveHistoryListData(HistoryListData(batchHistory))
            updateBatchCount(batchHistory)
            return
        }

        when (resultKind) {
            1 -> {
                EventTracker.instance.logScanResult(
                    source,
                    "PRODUCT",
                    result?.d?.name,
                    result?.a
                )

                scanSource = source
                // Same cached-or-request choice as manual entry, but it reads the text from the
                // scanResult field.
                if (LocalConfig.getProduct(scanResult?.a) != null) {
                    val product = LocalConfig.getProduct(scanResult?.a)
                    saveScanRecord(scanResult, resultHandler, product)
                    OpenFoodFactsDetailActivity.start(
                        requireContext(),
                        scanResult,
                        product,
                        null,
                        scanSource
                    )
                } else {
                    hideActivityLoadingDialog()
                    val url = "https://world.openfoodfacts.org/api/v0/product/${result?.a}.json"
                    openFoodFactsViewModel.loadProduct(url)
                }
            }

            2 -> {
                saveScanRecord(result, handler, null)
                navigateToResult(result, handler, source)
            }

            else -> {
                // For kind 3, a null result or null or empty text skips both saving and
                // navigation.
                if (result == null || result.a.isNullOrEmpty()) {
                    return
                }
                saveScanRecord(result, handler, null)
                navigateToResult(result, handler, source)
            }
        }

    }

    /**
     * A null or empty argument falls back to the stored batch list, so callers may pass null. For
     * example, passing an empty list while three entries are stored shows 3. The first element is
     * shown as the latest, which matches the index-0 insert in handleScanResult.
     */
    fun updateBatchCount(batchList: MutableList<HistoryEntity>?) {
        val batchList =
            if (batchList != null && !batchList.isEmpty()) batchList else LocalConfig.getHistoryListData()?.historyEntities?.toMutableList() ?: mutableListOf()
        if (batchList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llNoScan).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.llScanNum).setVisibility(View.GONE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llNoScan).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.llScanNum).setVisibility(View.VISIBLE)
            val historyEntity: HistoryEntity? = batchList[0]
            requireView().findViewById<TextView>(R.id.tvScanNum).text = batchList.size.toString()
            historyEntity?.let { entity ->
                requireView().findViewById<ImageView>(R.id.scanIcon)
                    .setImageResource(ServerCode.getHistoryIconRes(entity))
                // The content text is set to null when the entity has no type.
                requireView().findViewById<TextView>(R.id.tvScanContent).text =
                    entity.type?.let { entity.getDisplayValue(it) }
            }
        }
    }

    /**
     * Does nothing when the flash is already off, so onPause and onDestroy can call it whatever
     * the state. Otherwise it calls d() on the camera manager and shows the off icon.
     */
    fun closeCamera() {
        if (cameraOpen) {
            cameraOpen = false
            a_2.c.c(logTag, "close")
            view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.cameraManager?.d()
            view?.findViewById<GradientImageView>(R.id.clScanLight)
                ?.setImageResource(R.drawable.icon_light_off)
        }
    }

    /**
     * Logs the result event, then picks a screen. The auto-open URI check and the spotify:search:
     * prefix check run before the type switch. So a URI result with auto-open on is opened
     * directly, even if it starts with spotify:search:. Only the switch path clears scanResult and
     * resultHandler; the two early returns leave them set.
     */
    fun navigateToResult(result: j_2?, resultHandler: BaseResultHandler?, source: String) {
        // 扫码结果跳转
        EventTracker.instance.logScanResult(
            source,
            resultHandler?.parsedResult?.a?.name,
            result?.d?.name,
            result?.a
        )
        if (resultHandler?.parsedResult?.a == ParsedResultType.URI
            && LocalConfig.isScanOpenUrl
        ) {
            // ACTION_VIEW with no activity to handle it throws, and the catch falls back to the
            // in-app WebViewActivity with the same text.
            result?.a?.let { url ->
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    WebViewActivity.start(requireContext(), url, null)
                }
            }
            return
        } else if (result?.a?.startsWith("spotify:search:") == true) {
            ScanQRCodeSpotifyResultActivity.launch(
                requireContext(),
                result,
                null,
                source
            )
            return
        } else {
            when (resultHandler?.parsedResult?.a) {
                ParsedResultType.ADDRESSBOOK -> {
                    ScanQRCodeVcardResultActivity.launch(
                        requireContext(),
                        result,
                        null,
                        source
                    )
                }
                ParsedResultType.EMAIL_ADDRESS -> {
                    ScanQRCodeEmailResultActivity.start(
                        requireContext(),
                        result,
                        null,
                        source
                    )
                }
                ParsedResultType.URI -> {
                    try {
                        // Tests run in order: any of four host substrings, then the viber: or
                        // whatsapp: prefixes, then geo:, else the text screen. A URI starting with
                        // geo: reaches the geo screen through the third test, the same screen the
                        // GEO type uses.
                        if (result?.a?.contains("facebook.com") == true || result?.a?.contains("youtu.be") == true
                            || result?.a?.contains("twitter.com") == true || result?.a?.contains("instagram.com") == true
                        ) {
                            ScanQRCodeProUrlResultActivity.start(
                                requireContext(),
                                result,
                                null, source = source
                            )
                        } else if (result?.a?.startsWith("viber:") == true || result?.a?.startsWith(
                                "whatsapp:"
                            ) == true
                        ) {
                            ScanQRCodeViberWhatsAppResultActivity.start(
                                requireContext(),
                                result,
                                source = source
                            )
                        } else if (result?.a?.startsWith("geo:") == true) {
                            ScanQRCodeGeoResultActivity.start(
                                requireContext(),
                                result,
                                null, source = source
                            )
                        } else {
                            ScanQRCodeTxtResultActivity.start(
                                requireContext(),
                                result,
                                resultHandler, source = source
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception from the launches above falls back to the text screen,
                        // which, unlike the others, receives the handler.
                        ScanQRCodeTxtResultActivity.start(
                            requireContext(),
                            result,
                            resultHandler, source = source
                        )
                    }
                }
                ParsedResultType.GEO -> {
                    ScanQRCodeGeoResultActivity.start(
                        requireContext(),
                        result,
                        null, source = source
                    )
                }
                ParsedResultType.WIFI -> {
                    ScanQRCodeWifiResultActivity.start(
                        requireContext(),
                        result,
                        null, source = source
                    )
                }
                ParsedResultType.SMS -> {
                    ScanQRCodeMsgResultActivity.start(
                        requireContext(),
                        result,
                        null, source = source
                    )
                }
                ParsedResultType.CALENDAR -> {
                    ScanQRCodeCalendarResultActivity.start(
                        requireContext(),
                        result,
                        null, source = source
                    )
                }
                // TEXT and TEL get the same text screen as the else branch.
                ParsedResultType.TEXT,
                ParsedResultType.TEL
                -> {
                    ScanQRCodeTxtResultActivity.start(
                        requireContext(),
                        result,
                        resultHandler, source = source
                    )
                }
                else -> {
                    ScanQRCodeTxtResultActivity.start(
                        requireContext(),
                        result,
                        resultHandler, source = source
                    )
                }
            }
            // Cleared so the next scan starts without the previous result.
            this.scanResult = null
            this.resultHandler = null
        }
    }

    override val layoutRes: Int
        get() = R.layout.fragment_main

    /**
     * Handles only the photo request, and only with RESULT_OK and non-null data. From the selected
     * list it keeps the entries whose compressed path is not blank and decodes just the first of
     * them. So if two images were returned and only the second has a compressed path, the second
     * is decoded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == photoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }
                i.a.a.l.a_2.b(context)
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    val pathList = mutableListOf<String>()
                    for (media in selectList.filterNot {
                        it.compressPath.isNullOrBlank()
                    }) {
                        pathList.add(media.compressPath)
                    }
                    if (pathList.isNotEmpty()) {
                        val imagePath = pathList[0]
                        // Three empty holders are given to GalleryDecodeTask, which runs on a new
                        // plain thread, off the main thread.
                        val resultRef = Ref.ObjectRef<String?>()
                        resultRef.element = null
                        val scanResultRef = Ref.ObjectRef<j_2?>()
                        scanResultRef.element = null
                        val imageDataRef = Ref.ObjectRef<ByteArray?>()
                        imageDataRef.element = null
                        Thread(
                            GalleryDecodeTask(
                                this, imagePath,
                                resultRef,
                                scanResultRef,
                                imageDataRef
                            )
                        ).start()
                    }
                }
            }
        }
    }

    /**
     * Only the first creation counts while hasSurface is true. The holder goes to the scan view
     * only when resumed; otherwise onResume hands it over later through its hasSurface branch.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        a_2.c.c(logTag + "surfaceCreated")
        if (!hasSurface) {
            hasSurface = true
            if (isResumed == true) { //在前台的时候
                a_2.c.c(logTag + "isVisibility")
                requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
                    .b(holder)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        a_2.c.c(logTag + "surfaceChanged")
    }

    /**
     * Resetting the flag makes the next onResume register the callback again and resize the
     * surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        a_2.c.c(logTag + "surfaceDestroyed")
        hasSurface = false
    }

    /**
     * Stores nothing when history saving is off. When duplicates are allowed, a record is added
     * directly, with the product if there is one. Otherwise only a lookup by text is requested,
     * and the product is not passed on.
     */
    fun saveScanRecord(result: j_2?, resultHandler: BaseResultHandler?, productModel: ProductModel? = null) {
        a_2.c.c("添加数据库")
        if (LocalConfig.isSaveHistory) {
            if (LocalConfig.isDuplicateScans) {
                mainViewModel.addHistory(result, resultHandler, productModel = productModel)
            } else {
                result?.a?.let {
                    mainViewModel.getHistoryByText(it)
                }
            }
        }
    }

    /**
     * The animator is cancelled and dropped so that startScanLineAnimation builds a new one for
     * the next view, instead of resuming one tied to the old ImageView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        a_2.c.c(logTag + "OnDestoryView")
        view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.c()
        scanLineAnimator?.cancel()
        scanLineAnimator = null
    }

    /**
     * Releases the scan view and the flash only while the fragment still counts as alive, before
     * the superclass call.
     */
    override fun onDestroy() {
        a_2.c.c(logTag + "OnDestory")
        if (isFragmentAlive) {
            view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.c()
            closeCamera()
        }
        super.onDestroy()
    }

    /**
     * Guarded by isFragmentAlive. Detaching the scan callback means no result is handled while
     * paused, until onResume restores it through initView. If no surface exists, the callback that
     * onResume registered is removed. The animator is paused, not cancelled, so
     * startScanLineAnimation can resume it.
     */
    override fun onPause() {
        super.onPause()
        if (isFragmentAlive) {
            isResumed = false
            view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.d()
            view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
                ?.setOnScanCallback(null)
            a_2.c.c(logTag + "onPause")

            if (!hasSurface) {
                val surfaceHolder: SurfaceHolder =
                    requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).b.holder
                surfaceHolder.removeCallback(this)
            }
            if (scanLineAnimator?.isRunning == true) {
                scanLineAnimator?.pause()
            }

            closeCamera()
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * initView and initScanConfig run first, so the scan callback and config are back before the
     * surface is reused. isResumed is set before the surface step; surfaceCreated checks it if the
     * surface arrives later.
     */
    override fun onResume() {
        super.onResume()

        initView()
        initScanConfig()

        requireView().findViewById<GradientConstraintLayout>(R.id.clIapEnter).visibility =
            if (!LocalConfig.isVip) View.VISIBLE else View.GONE

        // 是否显示连扫
        view?.findViewById<LinearLayout>(R.id.llBatchScanOffOn)?.isVisible =
            LocalConfig.isShowBatchScan
        if (LocalConfig.isBatchScanOpen) {
            requireView().findViewById<GradientImageView>(R.id.clBatchScanOffOn)
                .setImageResource(R.drawable.icon_batch_scan_on)
        } else {
            requireView().findViewById<GradientImageView>(R.id.clBatchScanOffOn)
                .setImageResource(R.drawable.icon_batch_scan_off)
        }
        requireView().findViewById<GradientConstraintLayout>(R.id.clBatchScan).visibility =
            if (LocalConfig.isBatchScanOpen && LocalConfig.isShowBatchScan) View.VISIBLE else View.GONE
        updateBatchCount(LocalConfig.getHistoryListData()?.historyEntities?.toMutableList())

        isResumed = true
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 扫一扫进入
        EventTracker.instance.logEvent("openScanner")
        view?.findViewById<ScanSurfaceView>(R.id.scanSurfaceView)?.e(
            LocalConfig.isPlayBeep, LocalConfig.isVibrate
        )

        // Only the visible state is restored here. Unlike checkCameraPermission, no request is
        // made when permission is missing.
        if (ContactPermissionHelper.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            //相机获取
            a_2.c.c(logTag + "相机获取")
            view?.findViewById<GradientConstraintLayout>(R.id.clGoSetting)?.isVisible = false
            view?.findViewById<ConstraintLayout>(R.id.clBox)?.isVisible = true
            startScanLineAnimation()
        }

        // If a surface already exists, the holder goes straight to the scan view. Otherwise this
        // fragment registers as the holder's callback and the surface view is stretched to the
        // full screen size; surfaceCreated then passes the holder once it exists.
        val surfaceHolder = requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).b.holder
        if (hasSurface) {
            a_2.c.c(logTag + "onResume:hasSurface--" + hasSurface)
            requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).b(surfaceHolder)
        } else {
            surfaceHolder.addCallback(this)
            val surfaceView = requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).b
            val layoutParams = surfaceView.layoutParams
            layoutParams.width = DisplayUtils.screenWidth(requireContext())
            layoutParams.height = DisplayUtils.screenHeight(requireContext())
            surfaceView.layoutParams = layoutParams
        }
    }

    /**
     * Shows the scan box early when permission is already granted. It never hides it, so a missing
     * permission leaves the current state alone.
     */
    override fun onStart() {
        super.onStart()
        a_2.c.c(logTag + "---onStart")
        if (ContactPermissionHelper.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            view?.findViewById<GradientConstraintLayout>(R.id.clGoSetting)?.isVisible = false
            view?.findViewById<ConstraintLayout>(R.id.clBox)?.isVisible = true
        }
    }

    /**
     * A running animator is kept, and resumed if paused, so repeated calls from
     * checkCameraPermission and onResume do not stack animations. Otherwise a new one moves
     * ivScanLine from 0 to toPx(228) and back, taking 1500 ms per pass and repeating without end.
     */
    fun startScanLineAnimation() {
        if (scanLineAnimator != null && scanLineAnimator!!.isRunning) {
            // 如果当前动画处于暂停状态，则恢复动画
            if (scanLineAnimator!!.isPaused) {
                scanLineAnimator!!.resume()
            }
            return
        } else {
            // 创建新的垂直动画
            scanLineAnimator = ObjectAnimator.ofFloat(
                view?.findViewById<ImageView>(R.id.ivScanLine), "translationY", 0f,
                DisplayUtils.toPx(228)
            ).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                duration = 1500
                start()
            }
        }
    }

    override fun onViewCleared() {}

    override fun refreshContent() {}

    /**
     * Function object that sets the picture selection model to single selection mode.
     */
    object OpenPhotosConfigurator : (PictureSelectionModel) -> Unit {
        override fun invoke(model: PictureSelectionModel) {
            model.selectionMode(PictureConfig.SINGLE)
        }
    }

    /**
     * logTag is the simple class name and prefixes most log lines in this fragment.
     */
    companion object {
        private val logTag = MainScannerFragment::class.java.simpleName
        /**
         * Dismisses the loading dialog only when the host activity is a BaseActivity; for any
         * other host it does nothing.
         */
        fun dismissLoading(fragment: MainScannerFragment) {
            fragment.apply {
                (activity as? BaseActivity)?.loadingDialogHelper?.dismissDialog()
            }
        }

        /**
         * Logs a scanFailed event whose only attribute is the given source.
         */
        fun reportScanFailed(fragment: MainScannerFragment, source: String) {
            EventTracker.instance.logEvent(
                "scanFailed",
                attributes = hashMapOf(
                    "source" to source
                )
            )
        }
    }
}

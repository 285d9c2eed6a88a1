/*
 * Runs the main camera scan screen: a continuously scanning camera view is embedded in the layout,
 * and codes can also come from a picked gallery image or from typed text. Gallery results go
 * through handleScanResult, which sets scanMode from the code's format. It then either adds the
 * code to a locally stored batch list, or saves it to history and opens a product page or the
 * result page chosen by routeToResultPage. Typed input takes its own shorter path to the product
 * page. The camera view is built in onViewCreated, rebuilt in onResume and stopped and destroyed
 * in onPause, so those lifecycle calls must stay paired, while a 17-second help timer, the torch
 * flag lightOn and the hint animations share state across the same callbacks.
 */
package qrcode.reader.ui.main

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResultType
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.tbruyelle.rxpermissions2.RxPermissions
import qrcode.reader.ui.utils.LoadingDialogHelper as LoadingDialog
import lib.scan.support.sound.ScanFeedback as ScanFeedbackManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_main_scan.*
import qrcode.barcode.qr.scanner.reader.scan.free.R
import app.analytics.EventTracker as Analytics
import app.analytics.LightSensorListener as ScanManager
import app.scan.listeners.HintAnimatorListener as AlphaAnimatorListener
import app.scan.listeners.HintAnimationListener as FadeOutAnimationListener
import app.scan.listeners.UriPermissionConsumer as GalleryPermissionConsumer
import app.scan.listeners.BillingObserver2 as PurchaseObserver
import app.scan.listeners.HistoryInsertObserver as ScanLiveDataObserver
import app.scan.listeners.LightVisibilityCallback as ScanManagerListener
import app.scan.listeners.ScanResultCallback
import qrcode.reader.route.ContactPermissionHelper as PermissionUtils
import app.result.actions.BaseResultHandler as ResultHandler
import app.result.actions.ResultHandlerFactory
import app.scan.util.BarcodeHelper
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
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
import qrcode.reader.utils.DialogUtils
import app.typeutil.clickWithTrigger
import app.typeutil.provideViewModelFactory
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.MainViewModel
import app.util2.DisplayUtils
import timber.log.Timber

/**
 * Fragment hosting the scanner; its layout comes from getLayoutRes, and most views are reached
 * through synthetic properties, so view work is only valid between onViewCreated and
 * onDestroyView.
 */
class MainScanFragment : MainBaseFragment() {
    companion object {
        @JvmField
        val TAG: String = MainScanFragment::class.java.simpleName
    }

    /**
     * Created in onViewCreated; used for the storage-permission retry after a failed gallery
     * decode and for the camera permission request.
     */
    var permissionHelper: RxPermissions? = null
    /**
     * Built in onViewCreated and cancelled in cancelAlphaAnimation; its end listener is the
     * HintAnimatorListener wrapper.
     */
    @JvmField
    var alphaAnimator: ObjectAnimator? = null
    @JvmField
    var fadeInAnimation: Animation? = null
    /**
     * Fade used by cancelAlphaAnimation to hide the torch hint; setFillAfter keeps the faded state
     * after it ends.
     */
    var fadeOutAnimation: Animation? = null
    /**
     * Created in onViewCreated; it starts listening in onResume and stops in onPause, both only
     * when camera permission is held.
     */
    var scanManager: ScanManager? = null
    /**
     * Set just before the feedback screen opens so the next onPause keeps the countdown running;
     * onPause resets it to false every time.
     */
    var returnFromFeedback = false

    val compositeDisposable = CompositeDisposable()
    /**
     * Non-null while a countdown exists, including after it has fired, because only stopCountDown
     * clears it.
     */
    var countDownDisposable: Disposable? = null
    /**
     * Kept in a field so onPause can remove the exact instance that onResume posted.
     */
    private val flipTipsRunnable = Runnable { startFlippingTips() }

    /**
     * A successful return from the feedback screen clears the countdown and hides the help entry;
     * any other result leaves them as they are.
     */
    val feedbackLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it?.resultCode == Activity.RESULT_OK) {
            stopCountDown()
        }
    }

    /**
     * Receives the picked image. An exception other than IOException from decodeGalleryImage
     * triggers a storage-permission request, and the consumer gets the same Uri.
     */
    val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Shown before the result is checked; the cancel branch below and each branch of
            // decodeGalleryImage dismiss it.
            LoadingDialog.show(requireContext())
            // Checks the result code and that the returned intent carries a Uri; a cancelled
            // picker takes the else branch.
            if (it != null && it.data != null && it.data?.data != null && it.resultCode == Activity.RESULT_OK) {
                val path1 = it.data?.data
                if (path1 != null) {
                    try {
                        decodeGalleryImage(path1)
                    } catch (e: Exception) {
                        permissionHelper?.requestEachCombined(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )?.subscribe(GalleryPermissionConsumer(path1, this))
                    }
                }
            } else {
                LoadingDialog.dismiss()
            }
        }

    /**
     * Both view models are scoped to this fragment and built by the shared factory on first
     * access.
     */
    val mainViewModel: MainViewModel by viewModels { provideViewModelFactory(requireContext()) }
    val billingViewModel: BillingViewModel by viewModels { provideViewModelFactory(requireContext()) }


    /**
     * Camera scan view. It is recreated in onViewCreated, and in onResume it gets onCreate and
     * onStart again, followed by onResume 200 ms later.
     */
    @JvmField
    var remoteView: RemoteView? = null
    /**
     * Kept so onResume can pass the original saved state to remoteView.onCreate each time the
     * camera is rebuilt.
     */
    var savedState: Bundle? = null
    /**
     * Reused across pauses. startScanLineAnimation resumes it if it is paused and builds a new one
     * only when none is running.
     */
    var scanLineAnimator: ObjectAnimator? = null
    /**
     * Wanted torch state. Clicks toggle it; lifecycle code passes it to setLightState with isClick
     * false, which switches the light only when it is true.
     */
    @JvmField
    var lightOn = false
    /**
     * Created once in onViewCreated with the beep and vibrate settings, and closed in onStop.
     */
    @JvmField
    var localStore: ScanFeedbackManager? = null
    /**
     * Only cleared here, in onViewCleared.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * The current result. decodeGalleryImage and handleManualInput set all three fields together,
     * and the product branch of handleScanResult and its batch entry read them back.
     */
    @JvmField
    var scanResult: HmsScan? = null
    @JvmField
    var parsedResult: Result? = null
    @JvmField
    var resultHandler: ResultHandler? = null
    /**
     * -1 until handleScanResult first runs; it then holds 1, 2 or 3 and selects the branch in that
     * method.
     */
    var scanMode = -1
    /**
     * Defaults to "scanner"; replaced by the source of the latest product-path scan, which is
     * passed on to the product page.
     */
    @JvmField
    var scanSource = "scanner"
    /**
     * Reloaded from LocalConfig at each batch scan, so it only mirrors the stored list.
     */
    var batchHistory: MutableList<HistoryEntity> = mutableListOf()

    /**
     * Decodes the first code found in an image Uri and hands it to handleScanResult with source
     * "gallery". If nothing is readable, it clears the result fields, shows a toast and logs a
     * failure.
     */
    fun decodeGalleryImage(uri: Uri) {
        try {
            val inputStream = requireContext().contentResolver.openInputStream(uri)
            // use closes the stream even when decoding throws.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            // Photo mode tells the analyzer it is reading a still image rather than camera frames.
            val options = HmsScanAnalyzerOptions.Creator()
                .setPhotoMode(true)
                .create()

            val scanResults = ScanUtil.decodeWithBitmap(
                requireContext(),
                bitmap,
                options
            )

            // Only the first result counts, and it must have a non-empty raw value; any further
            // codes in the image are ignored.
            if (scanResults.isNotEmpty() && !scanResults[0]?.originalValue.isNullOrEmpty()) {
                LoadingDialog.dismiss()
                scanResult = scanResults[0]
                // The raw bytes and result points are passed as null; only the text and the format
                // mapped from the scan type are kept.
                parsedResult = Result(
                    scanResult?.originalValue,
                    null,
                    null,
                    BarcodeHelper.toBarcodeFormat(scanResult?.scanType)
                )
                // The factory builds the handler from the parsed result; routing and analytics
                // read its parsed type.
                resultHandler = ResultHandlerFactory.create(requireActivity(), parsedResult)
                Timber.d("结果：：${parsedResult?.text}")
                handleScanResult(parsedResult, resultHandler, "gallery")
            } else {
                // Clearing the fields here stops an earlier scan from being reused by code that
                // reads them.
                LoadingDialog.dismiss()
                scanResult = null
                parsedResult = null
                resultHandler = null
                Toast.makeText(requireContext(), getString(R.string.no_qr_code), Toast.LENGTH_SHORT)
                    .show()
                reportScanFailed("gallery")
            }
        } catch (e: IOException) {
            LoadingDialog.dismiss()
            Toast.makeText(requireContext(), getString(R.string.no_qr_code), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Shows the batch summary. With a null or empty argument it falls back to the stored batch
     * list, and an empty result shows the "no scan" block. Otherwise it shows the count and the
     * newest entry at index 0, so a list of 3 items shows "3" plus the icon and text of item 0.
     */
    fun updateBatchSummary(batchList: List<HistoryEntity>?) {
        var list = batchList
        if (list.isNullOrEmpty()) {
            val localConfig = LocalConfig.historyListData
            list = localConfig?.historyEntities?.toMutableList() ?: mutableListOf()
        }
        if (list.isEmpty()) {
            llNoScan.visibility = View.VISIBLE
            llScanNum.visibility = View.GONE
        } else {
            llNoScan.visibility = View.GONE
            llScanNum.visibility = View.VISIBLE
            // Index 0 is the newest entry, because handleScanResult inserts each batch scan at the
            // front.
            val last = list[0]
            tvScanNum.text = list.size.toString()
            if (last != null) {
                scanIcon.setImageResource(BarcodeHelper.getHistoryIconRes(last))
                tvScanContent.text =
                    last.type?.let { last.getDisplayValue(it) }
            }
        }
    }

    /**
     * Moves the scan line up and down without end. A running animator is resumed if paused rather
     * than replaced, so repeated calls do not stack animations.
     */
    fun startScanLineAnimation() {
        if (scanLineAnimator != null && scanLineAnimator!!.isRunning) {
            if (scanLineAnimator!!.isPaused) {
                scanLineAnimator!!.resume()
            }
            return
        }
        // Moves from 0 to dp2px(228) pixels in 1500 ms, then back again because of REVERSE mode,
        // so one full down-and-up cycle takes 3000 ms.
        scanLineAnimator = ObjectAnimator.ofFloat(ivScanLine, "translationY", 0f, DisplayUtils.dp2px(228).toFloat())
        scanLineAnimator!!.repeatCount = ObjectAnimator.INFINITE
        scanLineAnimator!!.repeatMode = ObjectAnimator.REVERSE
        scanLineAnimator!!.duration = 1500
        scanLineAnimator!!.start()
    }

    /**
     * Pauses and stops the camera, clears the timer and sets the torch UI to off before the manual
     * barcode dialog opens. The dismiss callback restarts the camera, and it restores the timer
     * and torch only if camera permission is held.
     */
    private fun onInputClicked() {
        remoteView?.onPause()
        remoteView?.onStop()
        stopCountDown()
        // isClick is false and isOpenLight is false, so the light is not switched here; only the
        // icon and hint text change to the off state.
        setLightState(false, false)
        DialogUtils.showSetBarcodeDialog(
            requireActivity(),
            { inputText ->
                handleManualInput(inputText)
            },
            {
                // Start then resume, the reverse of the pause then stop order used when the dialog
                // opened.
                remoteView?.onStart()
                remoteView?.onResume()
                if (PermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                    startCountDown()
                    setLightState(lightOn, false)
                }
            }
        )
    }

    /**
     * Treats typed text as a CODE128 product code. It builds the result fields directly, logs
     * three analytics events, saves the scan and opens the product page without going through
     * handleScanResult. Empty input is ignored.
     */
    private fun handleManualInput(inputText: String) {
        if (inputText.isEmpty()) return
        // The text is used as both raw and display value, with the article-number form; the
        // remaining arguments are null.
        scanResult = HmsScan(inputText, HmsScanBase.CODE128_SCAN_TYPE, inputText, HmsScan.ARTICLE_NUMBER_FORM, null, null, null)

        parsedResult = Result(
            scanResult?.originalValue,
            null,
            null,
            BarcodeHelper.toBarcodeFormat(scanResult?.scanType)
        )
        resultHandler = ResultHandlerFactory.create(requireActivity(), parsedResult)

        Analytics.logScanResult("setBarcode", "product", BarcodeHelper.toBarcodeFormat(scanResult?.scanType).name, inputText)
        Analytics.logScanSucceed("setBarcode", "product", BarcodeHelper.toBarcodeFormat(scanResult?.scanType).name, inputText)
        Analytics.logScanSucceedCounted("setBarcode", "product", BarcodeHelper.toBarcodeFormat(scanResult?.scanType).name, inputText)
        // Stored so the product page and later reads of scanSource see the manual source.
        scanSource = "setBarcode"
        saveToHistory(parsedResult, resultHandler)
        OpenFoodFactsDetailActivity.start(
            requireContext(),
            parsedResult,
            isProduct = resultHandler?.result?.type == ParsedResultType.PRODUCT,
            source = scanSource
        )
    }

    /**
     * Opens the image picker. If launching throws, nothing happens and no loading dialog is shown,
     * because galleryLauncher only shows it in its result callback.
     */
    private fun openGalleryPicker() {
        try {
            val intent = Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            // Sets the data Uri and the image MIME type in one call, since setData and setType
            // each clear the other.
            intent.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            galleryLauncher.launch(intent)
        } catch (e: Exception) {
        }
    }

    override fun handleBack() {

    }

    override fun refreshContent() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_main_scan
    }

    /**
     * Called from onDestroyView so cached view lookups do not outlive the view.
     */
    override fun onViewCleared() {
        viewCache?.clear()
    }

    /**
     * Assigned in onViewCreated; onStart reads it, so onStart must not run before onViewCreated.
     */
    lateinit var auth: FirebaseAuth

    /**
     * Wires the screen in this order: keep the screen on, create helpers, build the camera view
     * and add it to frameLayout, attach click handlers and observers, then prepare the hint
     * animations.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        savedState = savedInstanceState
        val window = requireActivity().window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        permissionHelper = RxPermissions(this)

        auth = FirebaseAuth.getInstance()

        // The sensor listener's callback is set further down, after the click handlers.
        scanManager = ScanManager(requireContext())
        Timber.d(TAG, "init")
        localStore = ScanFeedbackManager(
            activity,
            LocalConfig.isPlayBeep,
            LocalConfig.isVibrate,
        )

        clIapEnter.clickWithTrigger {
            PROActivity.start(requireContext(), "scanBanner")
        }
        // Continuous scanning with bitmap return enabled; results go to ScanResultCallback and
        // errors are ignored.
        remoteView = RemoteView.Builder().setContext(requireActivity())
            .setContinuouslyScan(true)
            .setFormat(0).enableReturnBitmap().build()
        remoteView?.setOnResultCallback(ScanResultCallback(this))
        remoteView?.setOnErrorCallback {
        }
        // Must run before the view is added and before any later onStart or onResume calls on it.
        remoteView?.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        frameLayout.addView(remoteView, params)
        clInput.clickWithTrigger { onInputClicked() }
        // The torch button and the hint text share one handler: both flip lightOn and pass isClick
        // true, so the light always switches.
        clScanLight?.setOnClickListener {
            lightOn = !lightOn
            setLightState(lightOn, true)
        }
        tvOpenLightHint?.setOnClickListener {
            lightOn = !lightOn
            setLightState(lightOn, true)
        }
        tvRequestPermission?.clickWithTrigger { requestCameraPermission() }
        clPhoto.clickWithTrigger {
            openGalleryPicker()
        }

        //批量开关
        clBatchScanOffOn.setOnClickListener {
            // Flips the stored batch flag and updates only the icon; whether the batch area is
            // shown is recomputed in the next onResume.
            LocalConfig.isBatchScanOpen = (
                !LocalConfig.isBatchScanOpen
            )
            if (LocalConfig.isBatchScanOpen) {
                clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_on)
            } else {
                clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_off)
            }

        }

        llScanNum.clickWithTrigger {
            BatchScanListActivity.start(requireContext())
        }

        // returnFromFeedback must be set before launch, because leaving for the feedback screen
        // triggers onPause.
        clHelpEnter.clickWithTrigger {
            returnFromFeedback = true
            val intent = Intent(requireContext(), ScanFailedFeedbackActivity::class.java)
            feedbackLauncher.launch(intent)
        }

        scanManager?.callback = ScanManagerListener(this)


        // Both observers are bound to the view lifecycle, so they stop receiving updates after
        // onDestroyView.
        mainViewModel.selectedHistory.observe(
            viewLifecycleOwner,
            ScanLiveDataObserver(this)
        )

        billingViewModel.inAppSkus.observe(viewLifecycleOwner, PurchaseObserver(this))

        // Keyframes 0, 0.7, 0.7, 0 over 600 ms. repeatCount 3 plays it 4 times, 2400 ms in all,
        // unless cancelAlphaAnimation stops it early.
        alphaAnimator = ObjectAnimator.ofFloat(
            alphaBackground,
            "alpha",
            0f,
            0.7f,
            0.7f,
            0.0f
        )
        alphaAnimator?.repeatCount = 3
        alphaAnimator?.duration = 600
        alphaAnimator?.startDelay = 0
        alphaAnimator?.addListener(AlphaAnimatorListener(this))
        fadeInAnimation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 350
        }
        fadeInAnimation?.setFillAfter(true)
        fadeOutAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 350
        }
        fadeOutAnimation?.setFillAfter(true)
        fadeOutAnimation?.repeatCount = 0
        // The listener fires when the fade ends.
        fadeOutAnimation?.setAnimationListener(FadeOutAnimationListener(this))
    }

    /**
     * Starts an anonymous sign-in when no user is signed in; its completion is ignored. If camera
     * permission is already held, the permission prompt is swapped for the scan box.
     */
    override fun onStart() {
        super.onStart()
        if (auth.currentUser == null) {
            auth.signInAnonymously()
                .addOnCompleteListener(requireActivity()) {
                }
        }
        Timber.d("${TAG}---onStart")
        if (PermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            clAllowCameraPermission?.isVisible = false
            clBox?.isVisible = true
        }
    }

    /**
     * Refreshes the paid and batch UI, then, only with camera permission, starts the timer, the
     * tips, the sensor, the scan line and a fresh camera session.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("${TAG}onResume()")
        val config = LocalConfig
        config.getBoolean("isShowRemoveAdsDialog", false)
        // 去广告弹窗已停用
        if (false) {
            config.saveBoolean("isShowRemoveAdsDialog", false)
            DialogUtils.showRemoveAdsDialog(requireContext()) {
                PROActivity.start(requireContext(), "removeAdsWindow")
            }
        }
        // Resumes continuous scanning that onPause paused.
        remoteView?.resumeContinuouslyScan()
        clIapEnter.visibility = if (!config.isVip) View.VISIBLE else View.GONE

        // The batch toggle needs both the show flag and VIP; the batch area also needs batch mode
        // switched on.
        llBatchScanOffOn?.isVisible = LocalConfig.isShowBatchScan && LocalConfig.isVip
        if (LocalConfig.isBatchScanOpen) {
            clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_on)
        } else {
            clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_off)
        }
        clBatchScan.visibility =
            if (LocalConfig.isBatchScanOpen && LocalConfig.isShowBatchScan && LocalConfig.isVip) View.VISIBLE else View.GONE

        // VIP users keep the stored batch list and only see its summary. Other users who save
        // history have the list moved into the history store, and the stored list is then cleared.
        if (LocalConfig.isVip) {
            val localConfig = LocalConfig.historyListData
            updateBatchSummary(localConfig?.historyEntities?.toMutableList())
        } else if (LocalConfig.isSaveHistory) {
            mainViewModel.insertHistoryList(LocalConfig.historyListData?.historyEntities?.toMutableList())
            LocalConfig.saveBatchHistory(null)
        }
        Analytics.logEvent("openScanner")
        if (PermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            Timber.d("${TAG}相机获取")
            startCountDown()
            // Tips start after 2000 ms, but startFlippingTips skips them if the help entry is
            // already shown.
            vFlipTips.postDelayed(
                flipTipsRunnable,
                2000
            )
            scanManager?.startListening()
            clAllowCameraPermission?.isVisible = false
            clBox?.isVisible = true
            startScanLineAnimation()
            // Rebuilds the camera that onPause destroyed, using the saved state from the first
            // creation.
            remoteView?.onCreate(savedState)
            remoteView?.onStart()
            // onResume runs 200 ms after onStart, through startResumeAfterDelay, which also
            // restores the torch and the keep-screen-on flag.
            remoteView?.postDelayed(
                {
                    startResumeAfterDelay()
                },
                200
            )
            Analytics.logEvent("openCamera")
        }
    }

    /**
     * Flips the tips only while the help entry is hidden, so the two never show at once.
     */
    private fun startFlippingTips() {
        if (clHelpEnter != null && clHelpEnter.visibility != View.VISIBLE) {
            vFlipTips.visibility = View.VISIBLE
            vFlipTips.startFlipping()
        }
    }

    /**
     * Runs on the camera view's message queue 200 ms after onStart in onResume.
     */
    private fun startResumeAfterDelay() {
        remoteView?.onResume()
        setLightState(lightOn, false)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Stops the timer unless the feedback screen is opening, removes any pending tip start and
     * hides the tips, clears keep-screen-on, and tears down the camera when permission is held.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("${TAG}onPause()")
        if (!returnFromFeedback) {
            stopCountDown()
        }
        vFlipTips.removeCallbacks(flipTipsRunnable)
        vFlipTips.stopFlipping()
        vFlipTips.visibility = View.GONE
        // Reset on every pause, so the feedback exemption covers only one pause.
        returnFromFeedback = false
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The camera teardown runs only with camera permission, matching the check that guards the
        // rebuild in onResume.
        if (PermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            scanManager?.stopListening()
            remoteView?.pauseContinuouslyScan()
            remoteView?.onPause()
            // The camera view is stopped and destroyed on the main thread; onResume rebuilds it
            // with onCreate(savedState) and onStart, so pause and resume must stay paired in this
            // order.
            run {
                remoteView?.onStop()
                remoteView?.onDestroy()
            }

        }
        // The scan line is paused, not cancelled, so startScanLineAnimation can resume it on the
        // next onResume.
        if (isFragmentAlive()) {
            if (scanLineAnimator != null && scanLineAnimator!!.isRunning) {
                scanLineAnimator!!.pause()
            }
            cancelAlphaAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewCleared()
    }

    /**
     * Disposing the composite also disposes any timer still inside it, and with RxJava anything
     * added afterwards is disposed at once.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("${TAG}onDestroy()")
        remoteView?.onDestroy()
        compositeDisposable.dispose()
    }

    /**
     * Stops the background flash, fades out the torch hint only when the light is off and the hint
     * is visible, and hides the background.
     */
    fun cancelAlphaAnimation() {
        Timber.d("$TAG:::cancelAlphaAnimation--")
        alphaAnimator?.cancel()
        if (!lightOn && tvOpenLightHint?.visibility == View.VISIBLE) {
            tvOpenLightHint?.startAnimation(fadeOutAnimation)
            tvOpenLightHint?.isVisible = false
        }
        alphaBackground?.isVisible = false
    }

    /**
     * Closes the feedback sound and vibration helper and stops the camera view.
     */
    override fun onStop() {
        super.onStop()
        localStore?.close()
        Timber.d("${TAG}onStop()")
        remoteView?.onStop()
    }

    /**
     * Does nothing when history saving is off. With duplicates allowed it adds the scan directly;
     * otherwise it only asks the view model to look up the text, and no entry is added here.
     */
    fun saveToHistory(
        result: Result?,
        resultHandler: ResultHandler?
    ) {
        Timber.d("添加数据库")
        val localConfig = LocalConfig

        if (localConfig.isSaveHistory) {
            if (localConfig.isDuplicateScans) {
                mainViewModel.addHistory(
                    result,
                    resultHandler
                )
            } else {
                // A null result or null text skips the lookup.
                result?.let { result ->
                    result.text?.let { text ->
                        mainViewModel.getHistoryByText(text)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Arms a single 17-second timer. When it fires on the main thread it shows the help entry and
     * stops and hides the tips.
     */
    fun startCountDown() {
        Timber.d("$TAG" + "startCountDown()")
        // The null check stops a second timer from being armed; after the first one fires, the
        // reference stays set until stopCountDown clears it.
        if (countDownDisposable == null) {
            val disposable = Observable.timer(17L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        clHelpEnter.visibility = View.VISIBLE
                        vFlipTips.stopFlipping()
                        vFlipTips.visibility = View.GONE
                    },
                    {
                    }
                )

            compositeDisposable.add(disposable)
            countDownDisposable = disposable
        }
    }

    /**
     * Disposes the timer, drops it from the composite and clears the reference so the next
     * startCountDown can arm a new one. It also hides the help entry.
     */
    fun stopCountDown() {
        Timber.d("$TAG" + "stopCountDown()")
        countDownDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            // delete does not dispose on its own, which is why dispose is called first.
            compositeDisposable.delete(it)
        }

        countDownDisposable = null
        clHelpEnter.visibility = View.GONE
    }

    /**
     * Logs the result, then opens a result page chosen by the ordinal of the handler's parsed
     * type. Because these are enum ordinals, reordering that enum changes the routing. A null type
     * or an unlisted ordinal uses the else branch.
     */
    fun routeToResultPage(
        result: Result?,
        resultHandler: ResultHandler?,
        source: String
    ) {
        Analytics.logScanResult(source, resultHandler?.result?.type?.name, result?.barcodeFormat?.name, result?.text)
        // 按 ParsedResultType 的序号分发
        when (resultHandler?.result?.type?.ordinal) {
            0 -> {
                ScanQRCodeVcardResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            1 -> {
                ScanQRCodeEmailResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            // For text starting with "http" (which includes "https"), with auto-open on, the link
            // goes straight to a view intent and the method returns even if the launch fails.
            // Otherwise it picks a page by host or scheme prefix.
            3 -> {
                if (result?.text?.startsWith("http") == true) {
                    if (LocalConfig.isScanOpenUrl) {
                        try {
                            result.text?.let {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(it)
                                    )
                                )
                            }
                        } catch (ex: Exception) {
                        }
                        return
                    }
                }
                // Any exception while picking or starting a page falls back to the text result
                // page.
                try {
                    when {
                        // 这些网站的链接
                        (result?.text?.contains("facebook.com") == true ||
                                result?.text?.contains("youtu.be") == true ||
                                result?.text?.contains("twitter.com") == true ||
                                result?.text?.contains("instagram.com") == true) -> {
                            ScanQRCodeProUrlResultActivity.start(
                                context = requireContext(),
                                result,
                                source = source,
                            )
                        }

                        (
                                (result?.text?.startsWith("viber:") == true) ||
                                        (result?.text?.startsWith("whatsapp:") == true)) -> {
                            ScanQRCodeViberWhatsAppResultActivity.start(
                                context = requireContext(),
                                result,
                                source = source,
                            )
                        }

                        result?.text?.startsWith("geo:") == true -> {
                            ScanQRCodeGeoResultActivity.start(
                                context = requireContext(),
                                result,
                                source = source,
                            )
                        }

                        result?.text?.startsWith("spotify:search:") == true -> {
                            ScanQRCodeSpotifyResultActivity.start(
                                context = requireContext(),
                                result,
                                source = source,
                            )
                        }

                        else -> {
                            ScanQRCodeTxtResultActivity.start(
                                context = requireContext(),
                                result,
                                resultHandler = resultHandler,
                                source = source,
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ScanQRCodeTxtResultActivity.start(
                        context = requireContext(),
                        result,
                        resultHandler = resultHandler,
                        source = source,
                    )
                }
            }

            5 -> {
                ScanQRCodeGeoResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            6 -> {
                ScanQRCodeTxtResultActivity.start(
                    context = requireContext(),
                    result,
                    resultHandler = resultHandler,
                    source = source,
                )
            }

            7 -> {
                ScanQRCodeMsgResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            8 -> {
                ScanQRCodeCalendarResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            9 -> {
                ScanQRCodeWifiResultActivity.start(
                    context = requireContext(),
                    result,
                    source = source,
                )
            }

            else -> {
                if (result?.text?.startsWith("spotify:search:") == true) {
                    ScanQRCodeSpotifyResultActivity.start(
                        context = requireContext(),
                        result,
                        source = source,
                    )
                } else {
                    ScanQRCodeTxtResultActivity.start(
                        context = requireContext(),
                        result,
                        resultHandler = resultHandler,
                        source = source,
                    )
                }
            }
        }
    }

    /**
     * switchLight toggles the torch, so it is called on every click, or otherwise only when
     * isOpenLight is true. For example, onResume with lightOn false switches nothing. The icon and
     * hint text always follow isOpenLight.
     */
    fun setLightState(isOpenLight: Boolean, isClick: Boolean?) {
        if (isClick == true) {
            remoteView?.switchLight()
        } else if (isOpenLight) {
            remoteView?.switchLight()
        }
        if (isOpenLight) {
            clScanLight?.setImageResource(R.drawable.icon_light_on)
            tvOpenLightHint?.setTextColor(
                requireContext().resources.getColor(
                    R.color.color_ffffef46
                )
            )
            tvOpenLightHint?.text = getString(R.string.open_light_hint)
        } else {
            clScanLight?.setImageResource(R.drawable.icon_light_off)
            tvOpenLightHint?.setTextColor(
                requireContext().resources.getColor(
                    R.color.colorWhite
                )
            )
            tvOpenLightHint?.text = getString(R.string.close_light_hint)
        }
    }


    /**
     * Asks for the camera permission. Granted shows the scan box and scan line; denied with a
     * rationale shows a dialog whose action asks again; otherwise a dialog offers the app
     * settings.
     */
    fun requestCameraPermission() {
        Analytics.logEvent("camera_dialog_show")
        permissionHelper?.requestEach(Manifest.permission.CAMERA)
            ?.subscribe { perm ->
                if (perm.granted) {
                    Analytics.logEvent("camera_result", pub = "authorized")
                    Analytics.logEvent("camera_granted")
                    Timber.d("获取相机权限" + Thread.currentThread().name)
                    clAllowCameraPermission?.isVisible = false
                    clBox?.isVisible = true
                    startScanLineAnimation()
                } else if (perm.shouldShowRequestPermissionRationale) {
                    Timber.d("拒绝权限未选中不再提示" + Thread.currentThread().name)
                    Analytics.logEvent("camera_result", pub = "denied")
                    Analytics.logEvent("camera_denied")
                    DialogUtils.showCameraPermissionDialog(requireContext()) {
                        requestCameraPermission()
                    }
                } else {
                    Timber.d("拒绝权限且选中不再提示" + Thread.currentThread().name)
                    Analytics.logEvent("camera_result", pub = "notDetermined")
                    Analytics.logEvent("camera_denied")
                    DialogUtils.showCameraSettingDialog(requireContext()) {
                        PermissionUtils.openAppSettings(requireActivity())
                    }
                }
            }
    }


    /**
     * Logs a failed scan along with its source; the gallery path calls it when no code is found.
     */
    fun reportScanFailed(source: String) {
        Analytics.logEvent("scanFailed", ext = hashMapOf("source" to source))
    }

    /**
     * Sets scanMode from the format ordinal, logs success twice, then either records a batch entry
     * or saves the scan and opens a page.
     */
    fun handleScanResult(
        parsedResult: Result?,
        resultHandler: ResultHandler?,
        source: String
    ) {
        // A null format turns into the text "null", which is not blank, so the when still runs; a
        // null ordinal then gives 3.
        if (!parsedResult?.barcodeFormat.toString().isBlank()) {
            // 按 BarcodeFormat 的序号区分扫码类型
            scanMode = when (parsedResult?.barcodeFormat?.ordinal) {
                // The format ordinals are grouped into mode 2 (routed result page) and mode 1
                // (product page); every other ordinal gives mode 3.
                0, 5, 9, 10, 11 -> 2

                1, 2, 3, 4, 6, 7, 8, 14, 15 -> 1

                else -> 3
            }
        }

        Analytics.logScanSucceed(
            source,
            resultHandler?.result?.type?.name,
            parsedResult?.barcodeFormat?.name,
            parsedResult?.text
        )
        Analytics.logScanSucceedCounted(
            source,
            resultHandler?.result?.type?.name,
            parsedResult?.barcodeFormat?.name,
            parsedResult?.text
        )

        // Batch mode does not open any page: it updates the stored list and the summary only.
        if (source == "batchScan") {
            val localConfig = LocalConfig.historyListData
            batchHistory = localConfig?.historyEntities?.toMutableList() ?: mutableListOf()
            // Only the first entry with the same text is removed, so a re-scan moves the code to
            // the front. For example, [A, B, C] with B scanned again becomes [B, A, C].
            val duplicate = batchHistory.find { it.text == parsedResult?.text }
            if (duplicate != null) {
                batchHistory.remove(duplicate)
            }

            // The display text and type come from the resultHandler field, not the parameter, so
            // the field must hold this scan's handler.
            val newEntity = HistoryEntity(
                text = parsedResult?.text,
                format = parsedResult?.barcodeFormat,
                display = this.resultHandler?.displayText.toString(),
                timestamp = System.currentTimeMillis(),
                type = this.resultHandler?.result?.type,
            )
            newEntity.checked = true

            // Inserted at index 0 so updateBatchSummary shows it as the newest entry.
            batchHistory.add(0, newEntity)
            LocalConfig.saveBatchHistory(HistoryListData(batchHistory))
            updateBatchSummary(batchHistory)

        } else {
            when (scanMode) {
                // The product branch saves and opens the page with the parsedResult and
                // resultHandler fields, so callers must store this scan there first, as
                // decodeGalleryImage does.
                1 -> {
                    Analytics.logScanResult(
                        source,
                        "PRODUCT",
                        parsedResult?.barcodeFormat?.name,
                        parsedResult?.text
                    )
                    scanSource = source
                    saveToHistory(
                        this.parsedResult,
                        this.resultHandler
                    )
                    OpenFoodFactsDetailActivity.start(
                        requireContext(),
                        this.parsedResult,
                        isProduct = resultHandler?.result?.type == ParsedResultType.PRODUCT,
                        source = scanSource
                    )
                }

                // Mode 2 always saves and routes, even when the text is empty.
                2 -> {
                    saveToHistory(parsedResult, resultHandler)
                    routeToResultPage(parsedResult, resultHandler, source)

                }

                else -> {
                    // Mode 3 saves and routes only when there is text; empty results are dropped
                    // without a message.
                    if (!parsedResult?.text.isNullOrEmpty()) {
                        saveToHistory(parsedResult, resultHandler)
                        routeToResultPage(parsedResult, resultHandler, source)
                    }
                }
            }
        }

    }

}

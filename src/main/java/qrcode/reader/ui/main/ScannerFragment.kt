/*
 * Drives the camera scan screen: onResume picks a camera, starts the preview, keeps the screen on,
 * starts a 17-second help countdown and the scan-line animation, and onPause undoes the
 * camera-dependent parts under the same permission check. Decoded frames arrive in onFrame, which
 * posts to the main-thread handler, wraps the text in a ZXing Result, builds a handler with
 * ResultHandlerFactory and passes both to routeScanResult. That method either adds the code to a
 * stored batch list and refreshes the batch panel, or saves it to history and opens a result
 * screen chosen by barcode family and parsed type. Manual entry and gallery picks feed the same
 * flow. The listener classes are built with this fragment and share its public state:
 * flashlightOn, countDownDisposable, the animators, parsedResult and resultHandler.
 */
package qrcode.reader.ui.main

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.analytics.EventTracker
import app.analytics.LightSensorListener
import app.util2.DisplayUtils as DpUtil
import app.camera.CameraUtils
import app.camera.PreviewListener
import app.camera.PreviewSize
import app.scan.DecodeResult
import app.barcode.image.ZxingFormats
import app.scan.listeners.AnimatorRestartListener
import app.scan.listeners.BatchScanToggleListener
import app.scan.listeners.BillingObserver
import app.scan.listeners.CameraReadyCallback
import app.scan.listeners.CameraToggleClickListener
import app.scan.listeners.CameraZoomListener
import app.scan.listeners.GalleryScanTask
import app.scan.listeners.HelpTipsRunnable
import app.scan.listeners.InsertHistoryObserver
import app.scan.listeners.LightVisibilityListener
import app.scan.listeners.NoOpAnimationListener
import app.scan.listeners.ScanAreaLayoutListener
import app.scan.listeners.ScanTaskCompleteListener
import app.scan.listeners.ScanUriConsumer
import app.scan.listeners.ScannerZoomListener
import app.scan.listeners.SeekBackwardTouchListener
import app.scan.listeners.SeekForwardTouchListener
import app.scan.listeners.ViewFinderSizeListener
import app.scan.listeners.ZoomSeekBarListener
import qrcode.reader.route.ContactPermissionHelper
import app.result.actions.BaseResultHandler
import app.result.actions.ResultHandlerFactory
import app.scan.util.BarcodeHelper
import app.scan.util.DisplayUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_scanner.*
import qrcode.reader.ui.utils.LoadingDialogHelper
import lib.scan.support.sound.ScanFeedback
import logging.core.Logger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.SplashActivity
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
import qrcode.reader.utils.StringPreference
import app.typeutil.clickWithTrigger
import app.typeutil.provideViewModelFactory
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.MainViewModel
import com.google.zxing.Result as BarcodeResult
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 扫描页 Fragment：相机预览、扫码识别、结果跳转与批量扫描。
 */
class ScannerFragment : MainBaseFragment(), PreviewListener {

    companion object {
        /** 日志 TAG */
        @JvmField
        val TAG: String = ScannerFragment::class.java.simpleName

        /**
         * Logs a "scanFailed" event whose only extra is the scan source, either "scanner" or
         * "batchScan" as chosen in onFrame. The fragment argument is not read.
         */
        @JvmStatic
        fun reportScanFailed(fragment: ScannerFragment, source: String) {
            val map = hashMapOf("source" to source)
            // 上报识别失败事件，附带扫码来源
            EventTracker.instance.logEvent("scanFailed", ext = map)
        }
    }

    /**
     * Both view models are created lazily on first access with a factory built from
     * requireContext(), so they must not be touched before the fragment is attached.
     */
    val mainViewModel by viewModels<MainViewModel> { provideViewModelFactory(requireContext()) }
    val billingViewModel by viewModels<BillingViewModel> { provideViewModelFactory(requireContext()) }
    /**
     * Assigned in onViewCreated and first read in onStart, which the fragment lifecycle runs
     * afterwards.
     */
    lateinit var auth: FirebaseAuth

    /** 运行时权限申请 */
    var permissions: RxPermissions? = null

    /**
     * Replaced on every successful decode and on every manual entry, so it always belongs to the
     * latest parsedResult.
     */
    @JvmField
    var resultHandler: BaseResultHandler? = null

    var scanSound: ScanFeedback? = null
    /**
     * Non-null while a countdown is pending or has already fired. startCountDown treats non-null
     * as "already running" and creates no second timer until stopCountDown clears it.
     */
    var countDownDisposable: Disposable? = null
    // 本页面的Rx 生命周期容器
    val disposables = CompositeDisposable()

    /**
     * Created by startScanLineAnimation. onPause and onFrame pause it rather than cancelling it,
     * so the next start can resume it.
     */
    var scanLineAnimator: ObjectAnimator? = null
    @JvmField
    var alphaAnimator: ObjectAnimator? = null
    /**
     * Built in onViewCreated as 350 ms fades that keep their end alpha.
     */
    var fadeInAnimation: Animation? = null
    var fadeOutAnimation: Animation? = null

    /**
     * Started in onResume and stopped in onPause, only when camera permission is held. Its
     * callback is set to a LightVisibilityListener in onViewCreated.
     */
    var orientationHelper: LightSensorListener? = null
    /**
     * Set just before the feedback screen is launched so that the onPause that follows skips
     * stopCountDown once. onPause then resets it to false.
     */
    var feedbackPending = false

    // 当前闪光灯是否打开
    @JvmField
    var flashlightOn: Boolean = false

    /**
     * Created in onResume by watchDisplayChanges, then released and nulled in onPause, so at most
     * one watcher is held.
     */
    var displayListener: DisplayUtils.Releasable? = null

    /**
     * Set by routeScanResult: 1 for one-dimensional product formats, 2 for two-dimensional
     * formats, 3 for anything else. It keeps -1 until the first route.
     */
    var resultType = -1

    /**
     * Only the manual-entry path writes this field. onFrame declares its own local scanSource and
     * passes that to routeScanResult instead.
     */
    var scanSource = "scanner"


    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the fragment is created. A RESULT_OK from the feedback screen cancels the countdown
     * and hides the help entry.
     */
    val feedbackLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                stopCountDown()
            }
        }
    /**
     * The loading dialog is shown before the result is checked. A cancelled pick, or one with no
     * data, falls through to the dismiss at the end. A usable pick returns early and leaves the
     * dialog to the decoding path.
     */
    val photoPickLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            LoadingDialogHelper.show(requireContext())
            if (result != null && result.data != null) {
                if (result.data?.data != null && result.resultCode == Activity.RESULT_OK) {
                    val uri: Uri? = result.data?.data
                    if (uri != null) {
                        try {
                            // Decoding runs on a new thread so image work stays off the main
                            // thread. If starting it throws, storage permissions are requested
                            // instead and ScanUriConsumer receives the combined result for the
                            // same uri.
                            Thread(GalleryScanTask(this, uri)).start()
                        } catch (e: java.lang.Exception) {
                            permissions?.let {
                                it.requestEachCombined(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).subscribe(ScanUriConsumer(uri, this))
                            }
                        }
                    }
                    // Skips the dismiss below so the loading dialog stays up while the picked
                    // image is handled.
                    return@registerForActivityResult
                }
            }
            LoadingDialogHelper.dismiss()
        }

    override fun getLayoutRes(): Int = R.layout.fragment_scanner


    override fun onDestroy() {
        super.onDestroy()
        Logger.tree.log("$TAG${"onDestroy()"}")
        // Disposes the countdown timer and anything else held in the container. A
        // CompositeDisposable that has been disposed also disposes anything added later at once.
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both listeners were built with this fragment in onViewCreated. Clearing them stops
        // callbacks into a fragment whose view is gone.
        mCameraPreview.setOnPreviewStartedListener(null)
        scanAreaControl.setOnScanAreaChangeListener(null)

    }

    override fun onPause() {
        super.onPause()
        Logger.tree.log("$TAG${"onPause()"}")
        // When the feedback screen caused this pause, the countdown keeps running. That screen's
        // RESULT_OK stops it through feedbackLauncher.
        if (!feedbackPending) {
            stopCountDown()
        }
        // Cancels the tip runnable that onResume posted with a 2000 ms delay, so it cannot fire
        // while the screen is paused.
        vFlipTips.removeCallbacks(helpTipsRunnable)
        vFlipTips.stopFlipping()
        vFlipTips.isVisible = false

        feedbackPending = false
        // The scan line is paused, not cancelled, so startScanLineAnimation can resume it from the
        // same position.
        if (isFragmentAlive()) {
            if (scanLineAnimator?.isRunning == true) {
                scanLineAnimator?.pause()
            }
            cancelAlphaAnimation()
        }

        // Camera teardown runs only under the same permission check that guarded the setup in
        // onResume.
        if (ContactPermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
        ) {
            orientationHelper?.stopListening()

            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // The display watcher is released after the preview stops and then dropped, so the
            // next onResume registers a fresh one.
            mCameraPreview.stop()
            displayListener?.release()
            displayListener = null
        }
    }

    /**
     * Replaced in routeScanResult by a copy of the stored batch list. Edits reach storage only
     * through saveBatchHistory.
     */
    var batchList: MutableList<HistoryEntity> = mutableListOf()
    private val helpTipsRunnable = HelpTipsRunnable(this)

    /**
     * Camera setup runs only when permission is held. The batch panel and the pending-batch
     * handling run on every resume.
     */
    override fun onResume() {
        super.onResume()
        Logger.tree.log("$TAG${"onResume()"}")

        if (ContactPermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
        ) {
            startCountDown()
            // Help tips appear 2000 ms after resume unless onPause removes the runnable first.
            vFlipTips.postDelayed(helpTipsRunnable, 2000)
            orientationHelper?.startListening()
            clAllowCameraPermission?.isVisible = false
            clBox?.isVisible = true
            llSeekBar?.isVisible = true
            startScanLineAnimation()
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // 选择相机并启动预览；保存的相机 id 无效时使用默认相机
            mCameraPreview.let { cameraPreview ->
                val numberOfCameras = Camera.getNumberOfCameras()
                // Picks the saved camera if it exists, else the back camera. Example with 2
                // cameras: saved "1" gives 1; the default "-1" or "5" falls outside 0 until 2 and
                // uses findBackCameraId. A non-numeric value throws NumberFormatException, which
                // takes the same fallback. With 0 cameras the range is empty, so the fallback
                // always applies.
                val cameraId = try {
                    val id =
                        StringPreference.CAMERA_ID.getValue(
                            cameraPreview.context,
                            "-1"
                        ).toInt()
                    if (id in 0 until numberOfCameras) {
                        id
                    } else {
                        CameraUtils.findBackCameraId(numberOfCameras)
                    }
                } catch (e: Exception) {
                    CameraUtils.findBackCameraId(numberOfCameras)
                }
                // Passing this as the PreviewListener routes onFrame, onSizeChanged and the other
                // preview callbacks to this fragment.
                cameraPreview.start(cameraId, this)
            }
            mCameraPreview.resume()
            mCameraPreview.startPreview()
            // The callback is handed to watchDisplayChanges, and the returned handle is kept so
            // onPause can release it.
            val cameraReadyCallback = CameraReadyCallback(this);
            // 监听显示变化
            displayListener = DisplayUtils.watchDisplayChanges(requireActivity(), cameraReadyCallback);

            // Re-applies the remembered flash state 200 ms later, posted to the flash button's
            // queue, after the preview calls above have run.
            clScanLight?.postDelayed({
                setFlashlight(flashlightOn)
            }, 200)
            EventTracker.instance.logEvent("openCamera")
            Logger.tree.log("$TAG${"相机获取"}")
        }

        val isShowRemoveAdsDialog = LocalConfig.instance.getBoolean("isShowRemoveAdsDialog", false)

        if (false && isShowRemoveAdsDialog) {
            LocalConfig.instance.saveBoolean("isShowRemoveAdsDialog", false)
            DialogUtils
                .showRemoveAdsDialog(requireContext()) {
                    PROActivity.start(
                        requireContext(), "removeAdsWindow"
                    )
                }
        }


        // The double negation reduces to isShowBatchScan && isVip, so the switch shows only for
        // VIP users with batch scanning offered.
        llBatchScanOffOn?.isVisible =
            !(!LocalConfig.instance.isShowBatchScan || !LocalConfig.instance.isVip)
        // The switch icon follows isBatchScanOpen even while the switch itself is hidden.
        if (LocalConfig.instance.isBatchScanOpen) {
            clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_on)
        } else {
            clBatchScanOffOn.setImageResource(R.drawable.icon_batch_scan_off)
        }
        // The batch panel is visible only when batch scanning is offered, switched on and the user
        // is VIP, so any one false value hides it.
        clBatchScan.visibility =
            if (!LocalConfig.instance.isBatchScanOpen || !LocalConfig.instance.isShowBatchScan || !LocalConfig.instance.isVip) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // 刷新ui&存储
        if (LocalConfig.instance.isVip) {
            var mutableList = LocalConfig.instance.historyListData?.historyEntities?.toMutableList()
            updateBatchView(mutableList)
        } else {
            if (LocalConfig.instance.isSaveHistory){
                // The argument is null when no batch list is stored.
                mainViewModel.insertHistoryList(LocalConfig.instance.historyListData?.historyEntities?.toMutableList())
                LocalConfig.instance.saveBatchHistory(null)
            }
        }
        EventTracker.instance.logEvent("openScanner")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // 没有当前用户时匿名登录
        if (auth.currentUser == null) {
            // The completion listener is registered against the activity, so it follows that
            // activity's lifecycle.
            auth.signInAnonymously()
                .addOnCompleteListener(
                    requireActivity(),
                    ScanTaskCompleteListener.INSTANCE
                )

        }

        Logger.tree.log("$TAG${"---onStart"}")
        // onStart can run before onResume, so the scan box and zoom bar are shown here as soon as
        // permission is known to be held.
        if (ContactPermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
        ) {


            clAllowCameraPermission?.isVisible = false
            clBox?.isVisible = true
            llSeekBar?.isVisible = true
        }

    }

    override fun onStop() {
        super.onStop()
        // Releases the beep and vibration player when the fragment stops. onViewCreated created
        // it.
        scanSound?.close()
        Logger.tree.log("$TAG${"onStop()"}")
    }


    /**
     * Applies the given state to the camera and the button icon only. It never writes
     * flashlightOn, so callers that want the state remembered must update that field themselves.
     */
    fun setFlashlight(isOn: Boolean) {
        mCameraPreview?.setFlashlightOn(isOn)
        if (isOn) {
            clScanLight?.setImageResource(R.drawable.icon_light_on)
        } else {
            clScanLight?.setImageResource(R.drawable.icon_light_off)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 保持屏幕常亮
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // RxPermissions is bound to this fragment here, so requestCameraPermission and the gallery
        // fallback are no-ops until onViewCreated has run.
        permissions = RxPermissions(this)

        auth = FirebaseAuth.getInstance()
        orientationHelper = LightSensorListener(requireContext())
        Logger.tree.log(TAG, "init")

        // The beep and vibrate settings captured here are re-applied by configure in onFrame on
        // each decode, so later settings changes take effect.
        scanSound = ScanFeedback(
            activity,
            LocalConfig.instance.isPlayBeep,// 播放提示音
            LocalConfig.instance.isVibrate  // 振动提示
        )
        mCameraPreview?.setFlashlightOn(flashlightOn)
        // The seek bar works on a 0 to 1000 scale. The zoom listeners below are built with this
        // fragment and work against that scale.
        seekBar.max = 1000

        seekBar.setOnSeekBarChangeListener(ZoomSeekBarListener(this))
        zoomIn.setOnTouchListener(SeekForwardTouchListener(this))
        zoomOut.setOnTouchListener(SeekBackwardTouchListener(this))

        mCameraPreview.setOnPreviewStartedListener(CameraZoomListener(this))
        scanAreaControl.setOnScanAreaChangeListener(ViewFinderSizeListener(this))
        mCameraPreview.setOnScaleChangeListener(ScannerZoomListener(this))
        mCameraPreview.addOnLayoutChangeListener(ScanAreaLayoutListener(this)
        )
        // 输入条码
        clInput.clickWithTrigger {
            // 暂停相机预览
            mCameraPreview.stopPreview()
            // The countdown is stopped while the dialog is open. dismissCallback restarts it along
            // with the preview.
            stopCountDown()
            // 关闭手电筒
            setFlashlight(false)
            DialogUtils.showSetBarcodeDialog(
                requireActivity(),
                callback = {
                    if (it.isNotEmpty()) {
                        // Typed text becomes a ZXing Result with no raw bytes, no points and
                        // format CODABAR. Unlike decoded frames, it skips routeScanResult and
                        // always opens the product detail screen.
                        val parsedResult =
                            BarcodeResult(it, null, null, BarcodeFormat.CODABAR)
                        this.parsedResult = parsedResult
                        this.resultHandler =
                            ResultHandlerFactory.create(requireActivity(), parsedResult)


                        // Three events are logged with source "setBarcode" and type "product",
                        // whatever the parsed type turns out to be.
                        EventTracker.instance.logScanResult(
                            "setBarcode",
                            "product",
                            BarcodeFormat.CODABAR.name,
                            it
                        )
                        EventTracker.instance.logScanSucceed(
                            "setBarcode",
                            "product",
                            BarcodeFormat.CODABAR.name,
                            it
                        )
                        EventTracker.instance.logScanSucceedCounted(
                            "setBarcode",
                            "product",
                            BarcodeFormat.CODABAR.name,
                            it
                        )


                        // Stored so the product screen below receives "setBarcode" as its source.
                        this.scanSource = "setBarcode"
                        saveToHistory(parsedResult, this.resultHandler)

                        // The boolean tells the product screen whether the handler actually parsed
                        // the text as a product.
                        OpenFoodFactsDetailActivity.start(
                            requireContext(),
                            parsedResult,
                            null,
                            resultHandler?.parsedResult?.type == ParsedResultType.PRODUCT,
                            scanSource

                        )
                    }
                },
                dismissCallback = {
                    // 恢复相机预览
                    mCameraPreview.startPreview()
                    if (ContactPermissionHelper.hasPermission(
                            requireContext(),
                            Manifest.permission.CAMERA
                        )
                    ) {
                        // The preview restarts unconditionally, but the countdown and flash are
                        // restored only when camera permission is held. The flash uses the
                        // remembered flashlightOn value.
                        startCountDown()
                        setFlashlight(flashlightOn)
                    }
                })
        }
        // 请求相机权限
        tvRequestPermission?.clickWithTrigger {
            requestCameraPermission()
        }
        // 相册选取
        clPhoto.clickWithTrigger {
            try {
                val intent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                photoPickLauncher.launch(intent)
            } catch (e: Exception) {
            }
        }

        // 切换闪光灯
        clScanLight?.setOnClickListener(CameraToggleClickListener(this))
        // 批量扫描切换开关
        clBatchScanOffOn.setOnClickListener(BatchScanToggleListener(this))
        llScanNum.clickWithTrigger {
            // 跳转列表
            BatchScanListActivity.start(requireContext())
        }

        clHelpEnter.clickWithTrigger {
            // Set before launch so the onPause caused by the feedback screen keeps the countdown
            // running.
            feedbackPending = true
            feedbackLauncher.launch(
                Intent(
                    requireContext(),
                    ScanFailedFeedbackActivity::class.java
                )
            )
        }

        orientationHelper?.callback = LightVisibilityListener(this)

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        mainViewModel.selectedHistory.observe(
            viewLifecycleOwner,
            InsertHistoryObserver(this)
        )

        billingViewModel.inAppSkus.observe(
            viewLifecycleOwner, BillingObserver(this)
        )


        // Alpha keyframes go 0 to 0.7, hold, then back to 0. With repeatCount 3 the 600 ms cycle
        // plays 4 times, 2400 ms in all, before AnimatorRestartListener is notified of the end.
        alphaAnimator = ObjectAnimator.ofFloat(
            alphaBackground,
            "alpha",
            0f,
            0.7f,
            0.7f,
            0f
        )
        alphaAnimator?.repeatCount = 3
        alphaAnimator?.duration = 600
        alphaAnimator?.startDelay = 0
        alphaAnimator?.addListener(AnimatorRestartListener(this))

        // fillAfter keeps the final alpha after the animation ends, so the faded view stays
        // transparent or opaque instead of snapping back.
        fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
        fadeInAnimation?.duration = 350
        fadeInAnimation?.fillAfter = true

        fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeOutAnimation?.duration = 350
        fadeOutAnimation?.fillAfter = true

        // A repeat count of 0 means the fade-out runs once.
        fadeOutAnimation?.repeatCount = 0

        fadeOutAnimation?.setAnimationListener(NoOpAnimationListener())
        Logger.tree.log("${SplashActivity.TAG}${"ScannerFragmentDone"}")
    }

    /**
     * 识别回调：在主线程处理识别结果，失败时上报，成功时跳转结果页或加入批量列表。
     */
    override fun onFrame(result: DecodeResult?) {

        // The result is logged before the null check, so a null result is logged as "null".
        Logger.tree.log(TAG, result.toString())


        // All view and routing work is posted to handler, which runs it on the looper the fragment
        // was constructed on.
        handler.post {
            // Empty or missing text counts as a failure. The source is "batchScan" only when batch
            // scanning is both offered and switched on.
            if (result == null || TextUtils.isEmpty(result.text)) {
                reportScanFailed(
                    this@ScannerFragment,

                    if (!LocalConfig.instance.isShowBatchScan || !LocalConfig.instance.isBatchScanOpen) {
                        "scanner"
                    } else {
                        "batchScan"
                    }
                )
            } else {
                // Batch mode keeps the preview, countdown and scan line running so scanning
                // continues. Single mode stops the preview first, so the same code is not decoded
                // again while its result screen opens.
                var scanSource = "batchScan"

                scanSound?.configure(
                    LocalConfig.instance.isPlayBeep,
                    LocalConfig.instance.isVibrate
                )
                if (!LocalConfig.instance.isShowBatchScan || !LocalConfig.instance.isBatchScanOpen) {
                    scanSource = "scanner"

                    // 暂停相机预览
                    mCameraPreview.stopPreview()
                    if (isFragmentAlive()) {
                        if (scanLineAnimator?.isRunning == true) {
                            scanLineAnimator?.pause()
                        }


                        stopCountDown()
                    }

                }
                Logger.tree.log("$TAG${result.text}")
                // If the fragment is no longer alive, this returns before the sound, the stored
                // fields and routing. In single mode the preview has already been stopped by then.
                if (!isFragmentAlive()) return@post


                scanSound?.play()
                this@ScannerFragment.scanResult = result
                // Keeps the decoded text and raw bytes, drops result points, and converts the
                // decoder's format with ZxingFormats.
                var parsedResult =
                    BarcodeResult(
                        result.text,
                        result.rawBytes,
                        null,
                        ZxingFormats.toBarcodeFormat(result.format)
                    )
                this@ScannerFragment.parsedResult = parsedResult
                this@ScannerFragment.resultHandler =
                    ResultHandlerFactory.create(requireActivity(), parsedResult)

                // result.info is passed as the decoder name, which only goes into the success
                // events.
                routeScanResult(parsedResult, this@ScannerFragment.resultHandler, scanSource, result.info)

            }

        }

    }

    override fun onNoCamera() {
    }

    override fun onFrameFinished() {
    }

    override fun onLuminance(luminance: Int) {
    }

    /**
     * The only preview callback that does work here: it forwards the new preview size so the view
     * can adjust its aspect-ratio offset.
     */
    override fun onSizeChanged(size: PreviewSize) {
        mCameraPreview.setAspectRatioOffset(size)
    }

    override fun onViewCleared() {
    }

    override fun onFlashSupport(hasFlash: Boolean) {
    }

    // The scanner page shows no list, so a re-selected tab has nothing to reload.
    override fun refreshContent() {
    }

    // The scanner never enables backPressedCallback, so Back stays with MainActivity.
    override fun handleBack() {
    }

    /**
     * Writes nothing when history saving is off. With duplicates allowed it adds the entry
     * directly. Otherwise it only starts a lookup by text, and this method inserts nothing in that
     * branch. A null result or null text returns without a lookup.
     */
    fun saveToHistory(
        result: BarcodeResult?,
        resultHandler: BaseResultHandler?
    ) {
        Logger.tree.log("添加数据库")
        if (LocalConfig.instance.isSaveHistory) {
            if (LocalConfig.instance.isDuplicateScans) {
                // 允许扫描重复内容
                mainViewModel.addHistory(
                    result,
                    resultHandler
                )

            } else {
                val text = result?.text ?: return
                // 不允许重复时按内容查询
                mainViewModel.getHistoryByText(text)

            }
        }

    }

    /**
     * Set on each successful decode from the camera.
     */
    @JvmField
    var scanResult: DecodeResult? = null
    /**
     * Set on each decode and each manual entry.
     */
    @JvmField
    var parsedResult: BarcodeResult? = null

    /**
     * Example: resume at t=0 with no decode or stop, and the help entry appears and the tips hide
     * at t=17 s. Because countDownDisposable stays set after the timer fires, later calls do
     * nothing until stopCountDown clears it.
     */
    fun startCountDown() {
        Logger.tree.log("$TAG${"startCountDown()"}")
        if (countDownDisposable == null) {
            // 17 秒内未识别则显示帮助入口
            val countDownObservable = Observable.timer(17, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    clHelpEnter.isVisible = true
                    vFlipTips.stopFlipping()
                    vFlipTips.isVisible = false

                }, ErrorIgnoringConsumer)

            // Adding the timer to the container lets onDestroy dispose it along with the rest.
            disposables.add(countDownObservable)
            countDownDisposable = countDownObservable
        }
    }

    fun stopCountDown() {
        Logger.tree.log("$TAG${"stopCountDown()"}")
        // CompositeDisposable.remove also disposes the timer, so a pending countdown never fires
        // after this.
        countDownDisposable?.let { disposables.remove(it) }
        countDownDisposable = null
        // The synthetic view reference can be null when this runs after the view is gone, as from
        // feedbackLauncher or onPause.
        if (clHelpEnter != null) {
            clHelpEnter?.isVisible = false
        }
    }


    fun cancelAlphaAnimation() {
        Logger.tree.log("$TAG${":::cancelAlphaAnimation--"}")
        // Cancelling stops any remaining repeats, and the background is hidden right away.
        alphaAnimator?.cancel()
        alphaBackground?.isVisible = false
    }




    fun requestCameraPermission() {

        EventTracker.instance.logEvent(
            "camera_dialog_show"
        )
        // requestEach emits one Permission for the camera. There are three outcomes: granted shows
        // the scan box and starts the scan line; denied with rationale shows a dialog whose action
        // calls this method again; denied without rationale points the user to the app settings
        // screen.
        permissions?.requestEach(Manifest.permission.CAMERA)
            ?.subscribe { response: Permission ->
                if (response.granted) {
                    // 已授予权限，执行相应操作
                    EventTracker.instance.logEvent(
                        "camera_result",
                        ext = mapOf("result" to "authorized")
                    )
                    EventTracker.instance.logEvent(
                        "camera_granted"
                    )

                    Logger.tree.log("${"获取相机权限"}${Thread.currentThread().name}")
                    clAllowCameraPermission?.isVisible = false
                    clBox?.isVisible = true
                    startScanLineAnimation()

                } else if (response.shouldShowRequestPermissionRationale) {
                    Logger.tree.log("${"拒绝权限未选中不再提示"}${Thread.currentThread().name}")
                    EventTracker.instance.logEvent(
                        "camera_result",
                        ext = mapOf("result" to "denied")
                    )
                    EventTracker.instance.logEvent(
                        "camera_denied"
                    )

                    DialogUtils
                        .showCameraPermissionDialog(requireContext()) {
                            // 再次请求
                            requestCameraPermission()
                        }
                } else {
                    Logger.tree.log("${"拒绝权限且选中不再提示"}${Thread.currentThread().name}")

                    EventTracker.instance.logEvent(
                        "camera_result",
                        ext = mapOf("result" to "notDetermined")
                    )
                    EventTracker.instance.logEvent(
                        "camera_denied"
                    )

                    DialogUtils
                        .showCameraSettingDialog(requireContext()) {
                            // Used when the system will no longer show the permission prompt, so
                            // settings is the only way left to grant it.
                            ContactPermissionHelper.openAppSettings(requireActivity())
                        }
                }
            }
    }

    fun routeScanResult(
        result: BarcodeResult?,
        resultHandler: BaseResultHandler?,
        source: String, decoder: String
    ) {
        // Only a non-null empty text stops here. A null text goes on with null values through
        // logging and routing.
        if (result?.text != null && result.text!!.isEmpty()) return
        // 1：一维条码（商品），2：二维码类，3：其他
        if (!(result?.barcodeFormat).toString().isBlank()) {
            // Example: QR_CODE gives 2, EAN_13 gives 1, and any format in neither list gives 3.
            // Only type 1 goes to the product screen below.
            resultType = when (result?.barcodeFormat) {
                BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE -> 2
                BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E -> 1
                else -> 3
            }
        }

        // Both success events carry the source, parsed type, format name, text and decoder, in
        // batch and single mode alike.
        EventTracker.instance.logScanSucceed(
            source,
            resultHandler?.parsedResult?.type?.name,
            result?.barcodeFormat?.name,
            result?.text, decoder
        )

        EventTracker.instance.logScanSucceedCounted(
            source,
            resultHandler?.parsedResult?.type?.name,
            result?.barcodeFormat?.name,
            result?.text, decoder
        )

        // Example: stored [A, B], then scanning B gives [B', A]. The first entry with the same
        // text is removed, which is a no-op when find returns null, and the new checked entry goes
        // to the head. The list is then persisted and the panel refreshed. History saving and
        // navigation are skipped.
        if (source == "batchScan") {
            batchList = LocalConfig.instance.historyListData?.historyEntities?.toMutableList()
                ?: mutableListOf()
            batchList.remove(batchList.find { it.text == result?.text })
            val historyEntity = HistoryEntity(
                text = result?.text,
                format = result?.barcodeFormat,
                display = resultHandler?.displayText.toString(),
                timestamp = System.currentTimeMillis(),
                type = resultHandler?.parsedResult?.type
            )

            historyEntity.checked = true
            batchList.add(0, historyEntity)
            LocalConfig.instance.saveBatchHistory(HistoryListData(batchList))
            updateBatchView(batchList)
            return
        }

        // In single mode history is saved before any result screen opens.
        saveToHistory(result, resultHandler)

        // Formats of type 1 always open the product screen, whatever their parsed type. The flag
        // tells that screen whether the parse really gave PRODUCT.
        when (resultType) {
            1 -> {
                EventTracker.instance.logScanResult(
                    source,
                    "PRODUCT",
                    result?.barcodeFormat?.name,
                    result?.text
                )

                OpenFoodFactsDetailActivity.start(
                    requireContext(),
                    result,
                    null,
                    resultHandler?.parsedResult?.type == ParsedResultType.PRODUCT,
                    source

                )
            }

            else -> {
                EventTracker.instance.logScanResult(
                    source,
                    resultHandler?.parsedResult?.type?.name,
                    result?.barcodeFormat?.name,
                    result?.text
                )

                // Types 2 and 3 dispatch on the parsed type. Matched cases return, and anything
                // else falls through to the checks after this block.
                when (resultHandler?.parsedResult?.type) {
                    ParsedResultType.ADDRESSBOOK -> {
                        ScanQRCodeVcardResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }

                    ParsedResultType.EMAIL_ADDRESS -> {
                        ScanQRCodeEmailResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }

                    ParsedResultType.SMS -> {
                        ScanQRCodeMsgResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }

                    ParsedResultType.URI -> {
                        // "http" also matches "https". With auto-open enabled the link goes to
                        // ACTION_VIEW, a launch failure is swallowed, and the method returns
                        // either way.
                        if (result != null && result.text?.startsWith("http") == true && LocalConfig.instance.isScanOpenUrl) {
                            val url = result.text
                            if (url != null) {
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(url)
                                        )
                                    )
                                } catch (e: Exception) {
                                }
                            }
                            // 直接打开链接
                            return
                        }

                        try {
                            // The checks are substring tests for a few social-media hosts, then
                            // prefix tests for messaging, geo and search links. Any exception in
                            // the chain falls back to the text result screen.
                            if (result?.text?.contains("facebook.com") == true || result?.text?.contains(
                                    "youtu.be"
                                ) == true ||
                                result?.text?.contains("twitter.com") == true || result?.text?.contains(
                                    "instagram.com"
                                ) == true

                            ) {
                                ScanQRCodeProUrlResultActivity.start(
                                    requireContext(),
                                    result,
                                    source = source
                                )
                            } else if (result?.text?.startsWith("viber:") == true || result?.text?.startsWith(
                                    "whatsapp:"
                                ) == true
                            ) {
                                ScanQRCodeViberWhatsAppResultActivity.start(
                                    requireContext(),
                                    result,
                                    source = source
                                )
                            } else if (result?.text?.startsWith("geo:") == true) {
                                ScanQRCodeGeoResultActivity.start(
                                    requireContext(),
                                    result,
                                    source = source
                                )
                            } else if (result?.text?.startsWith("spotify:search:") == true) {
                                ScanQRCodeSpotifyResultActivity.start(
                                    requireContext(),
                                    result,
                                    source = source
                                )
                            } else {
                                ScanQRCodeTxtResultActivity.start(
                                    requireContext(),
                                    result,
                                    resultHandler,
                                    source = source
                                )
                            }
                        } catch (e: Exception) {
                            ScanQRCodeTxtResultActivity.start(
                                requireContext(),
                                result,
                                resultHandler,
                                source = source
                            )
                        }

                        return
                    }

                    // Phone numbers have no screen of their own and use the text result screen
                    // with the handler.
                    ParsedResultType.TEL -> {
                        ScanQRCodeTxtResultActivity.start(
                            requireContext(),
                            result,
                            resultHandler,
                            source = source
                        )
                        return
                    }

                    ParsedResultType.WIFI -> {
                        ScanQRCodeWifiResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }

                    ParsedResultType.GEO -> {
                        ScanQRCodeGeoResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }


                    ParsedResultType.CALENDAR -> {
                        ScanQRCodeCalendarResultActivity.start(
                            requireContext(),
                            result,
                            source = source
                        )
                        return
                    }

                    else -> {}
                }

                // Reached by parsed types not matched above. A "spotify:search:" prefix still gets
                // its own screen, and everything else uses the text screen.
                if (result?.text?.startsWith("spotify:search:") == true) {
                    ScanQRCodeSpotifyResultActivity.start(
                        requireContext(),
                        result,
                        source = source
                    )
                } else {
                    ScanQRCodeTxtResultActivity.start(
                        requireContext(),
                        result,
                        resultHandler,
                        source = source
                    )
                }
            }
        }
    }

    /**
     * A null or empty argument falls back to the stored batch list. If that is also empty, the "no
     * scan" view shows. Otherwise the count and the first entry are shown, and routeScanResult
     * puts the newest scan at the head.
     */
    fun updateBatchView(batchList: MutableList<HistoryEntity>?) {
        var batchHistory: MutableList<HistoryEntity> = ArrayList()
        batchHistory =
            if (batchList.isNullOrEmpty()) {
                LocalConfig.instance.historyListData?.historyEntities?.toMutableList()
                    ?: mutableListOf()
            } else {
                batchList
            }
        if (batchHistory.isNullOrEmpty()) {
            llNoScan.visibility = View.VISIBLE
            llScanNum.visibility = View.GONE
        } else {
            llNoScan.visibility = View.GONE
            llScanNum.visibility = View.VISIBLE

            var newHistory = batchHistory.get(0)
            tvScanNum.text = batchHistory.size.toString()
            if (newHistory != null) {
                scanIcon.setImageResource(BarcodeHelper.getHistoryIconRes(newHistory))
                // The text is set to null when the entry has no parsed type.
                tvScanContent.text =
                    newHistory.type?.let { newHistory.getDisplayValue(it) }

            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    val handler = Handler()

    /**
     * A new animator is built when none exists or the current one reports not running. If it
     * exists, reports running and is paused, it is resumed from where it stopped. The line moves 0
     * to 228 dp and back, 1500 ms each way, so one full cycle takes 3000 ms.
     */
    fun startScanLineAnimation() {
        if (scanLineAnimator == null || !scanLineAnimator!!.isRunning) {
            scanLineAnimator = ObjectAnimator.ofFloat(
                ivScanLine,
                "translationY",
                0f,
                DpUtil.dp2px(228).toFloat()
            ).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 1500
            }
            scanLineAnimator?.start()
        } else if (scanLineAnimator?.isPaused == true) {
            scanLineAnimator?.resume()
        }
    }

    /**
     * Passed as the error callback so a timer error is absorbed here. Without one, RxJava 2 sends
     * the error to its global error handler.
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // 忽略错误
        }
    }
}

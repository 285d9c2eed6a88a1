/*
 * Runs the settings screen: it shows the app version, places the app bar below the status bar,
 * mirrors LocalConfig flags on switch rows and writes them back when a row is tapped. Rows tied to
 * paid features open PROActivity for non-VIP users, and refreshContent re-applies VIP-dependent
 * visibility, switch states and custom QR colours on creation and on each resume. Views are looked
 * up through findViewCached, whose map is emptied in onDestroyView together with the pending Rx
 * work, so a recreated view never sees stale references. The contact row zips logs off the main
 * thread before handing the result to the feedback email consumer.
 */
package qrcode.reader.ui.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.analytics.EventTracker
import app.util2.DisplayUtils
import app.scan.listeners.AppBarVisibilityListener3
import app.scan.listeners.DebugClickListener
import app.scan.listeners.FeedbackEmailConsumer
import app.scan.listeners.LogZipCallable
import app.scan.listeners.StackTraceConsumer
import app.scan.util.BarcodeHelper
import app.util.backup.ZipArchiver
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.NumberLockActivity
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.viewmodels.MainViewModel
import qrcode.reader.views.CustomSettingItemView
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientTextView

/**
 * 设置界面
 */
class MainSettingFragment : MainBaseFragment() {
    /**
     * Built with the factory from provideViewModelFactory; only the batch-scan toggle uses it, to
     * move batch history into the stored history list.
     */
    private val mainViewModel by viewModels<MainViewModel> { provideViewModelFactory(requireContext()) }

    /**
     * Lazy because the path needs an attached context (requireContext throws before that).
     */
    val journalManager by lazy {
        ZipArchiver(requireContext().externalCacheDir.toString() + "/QRCodeReader/journals")
    }

    /**
     * Holds the log-zip subscription started from the contact row, so it can be dropped when the
     * view is destroyed.
     */
    private val disposables = CompositeDisposable()
    @JvmField
    var lastState: Int = 0

    /**
     * Created on first lookup by findViewCached and keyed by view id; it stays null until then.
     */
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * Drops cached views so lookups after the view is recreated query the new hierarchy instead of
     * returning detached views.
     */
    override fun onViewCleared() {
        viewCache?.clear()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_setting
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears instead of disposing, so the same container can take new subscriptions if the
        // view is created again.
        disposables.clear()
        onViewCleared()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, before the screen is refreshed.
        lastState = 8
        EventTracker.instance.logEvent("openSettings")
        // Runs again on resume so a VIP purchase or PIN change made in another activity shows here
        // on return.
        refreshContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DisplayUtils.setTranslucentStatusBar(requireActivity(), true)
        val versionView = findViewCached<TextView>(R.id.versionView)!!
        val curVersionHint = getString(R.string.curr_version, BarcodeHelper.getAppVersionName(requireContext()))
        versionView.text = curVersionHint

        val statusBarHeight = DisplayUtils.getStatusBarHeight(requireContext())
        val titleLayout = findViewCached<AppBarLayout>(R.id.appBarLayout)!!
        val layoutParams = titleLayout.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the app bar down by the status bar height, since the status bar was made
        // translucent above and content would otherwise draw under it.
        layoutParams.topMargin = statusBarHeight
        titleLayout.layoutParams = layoutParams
        findViewCached<AppBarLayout>(R.id.appBarLayout)!!
            .addOnOffsetChangedListener(AppBarVisibilityListener3(this@MainSettingFragment))

        // Each toggle below negates the current flag twice, once for the switch and once for the
        // saved value; both reads happen before saveBoolean, so they agree, e.g. isVibrate true
        // gives switch off and saved false.
        val localConfig = LocalConfig.instance
        findViewCached<CustomSettingItemView>(R.id.llVibrate)!!.setSwitchIsChecked(localConfig.isVibrate)
        findViewCached<CustomSettingItemView>(R.id.llBeep)!!.setSwitchIsChecked(localConfig.isPlayBeep)
        findViewCached<CustomSettingItemView>(R.id.llOpenUrl)!!.setSwitchIsChecked(localConfig.isScanOpenUrl)
        findViewCached<CustomSettingItemView>(R.id.llHistory)!!.setSwitchIsChecked(localConfig.isSaveHistory)
        findViewCached<CustomSettingItemView>(R.id.llDuplicateScans)!!.setSwitchIsChecked(localConfig.isDuplicateScans)
        findViewCached<CustomSettingItemView>(R.id.llVibrate)?.clickWithTrigger {
            findViewCached<CustomSettingItemView>(R.id.llVibrate)!!.setSwitchIsChecked(!localConfig.isVibrate)
            localConfig.saveBoolean("isVibrate", !localConfig.isVibrate)
        }
        findViewCached<CustomSettingItemView>(R.id.llBeep)?.clickWithTrigger {
            findViewCached<CustomSettingItemView>(R.id.llBeep)!!.setSwitchIsChecked(!localConfig.isPlayBeep)
            localConfig.saveBoolean("isPlayBeep", !localConfig.isPlayBeep)
        }
        findViewCached<CustomSettingItemView>(R.id.llOpenUrl)?.clickWithTrigger {
            findViewCached<CustomSettingItemView>(R.id.llOpenUrl)!!.setSwitchIsChecked(!localConfig.isScanOpenUrl)
            localConfig.saveBoolean("isScanOpenUrl", !localConfig.isScanOpenUrl)
        }
        findViewCached<CustomSettingItemView>(R.id.llHistory)?.clickWithTrigger {
            findViewCached<CustomSettingItemView>(R.id.llHistory)!!.setSwitchIsChecked(!localConfig.isSaveHistory)
            localConfig.saveBoolean("IsSaveHistory", !localConfig.isSaveHistory)
        }
        // Uses the non-null assertion, unlike most rows, so a layout without this row fails here
        // at creation.
        findViewCached<CustomSettingItemView>(R.id.llBatchScan)!!.clickWithTrigger {
            if (!localConfig.isVip) {
                PROActivity.start(requireContext(), "settingsBatch")
            } else {
                findViewCached<CustomSettingItemView>(R.id.llBatchScan)!!.setSwitchIsChecked(!localConfig.isShowBatchScan)
                localConfig.saveBoolean("isShowBatchScan", !localConfig.isShowBatchScan)
                // With history saving on, the toggle moves the saved batch list into history
                // through the view model and clears it with saveBatchHistory(null); a null list is
                // passed through as null.
                if (localConfig.isSaveHistory) {
                    mainViewModel.insertHistoryList(localConfig.historyListData?.historyEntities?.toMutableList())
                    localConfig.saveBatchHistory(null)
                }
            }
        }
        findViewCached<CustomSettingItemView>(R.id.llDuplicateScans)?.clickWithTrigger {
            findViewCached<CustomSettingItemView>(R.id.llDuplicateScans)!!.setSwitchIsChecked(!localConfig.isDuplicateScans)
            localConfig.saveBoolean("isDuplicateScans", !localConfig.isDuplicateScans)
        }
        // The switch state is not changed here; refreshContent sets it from whether a PIN exists
        // once the lock screen returns.
        findViewCached<CustomSettingItemView>(R.id.llLockApp)?.clickWithTrigger {
            if (!localConfig.isVip) {
                PROActivity.start(requireContext(), "pinLock")
            } else {
                val password = localConfig.pinLockPassword
                // Mode 0 opens the lock screen when no PIN is stored (null or empty), mode 2 when
                // one exists.
                if (password.isNullOrEmpty()) {
                    NumberLockActivity.start(requireContext(), 0)
                } else {
                    NumberLockActivity.start(requireContext(), 2)
                }
            }
        }
        findViewCached<TextView>(R.id.tvPrivacyPolicy)!!.clickWithTrigger {
            WebViewActivity.start(requireContext(), getString(R.string.setting_privacy_policy))
        }
        findViewCached<TextView>(R.id.tvTerms)!!.clickWithTrigger {
            WebViewActivity.start(requireContext(), getString(R.string.setting_terms))
        }
        findViewCached<TextView>(R.id.tvContact)!!.clickWithTrigger {
            // LogZipCallable runs on the io scheduler, its result reaches FeedbackEmailConsumer on
            // the main thread, and errors go to StackTraceConsumer; the subscription is kept in
            // disposables so onDestroyView can cancel it.
            disposables.add(Observable.fromCallable(
                LogZipCallable<Any?>(this@MainSettingFragment)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                FeedbackEmailConsumer<Any>(this@MainSettingFragment),
                StackTraceConsumer.INSTANCE
            ))
        }
        findViewCached<ConstraintLayout>(R.id.proEnter)!!.clickWithTrigger {
            PROActivity.start(requireContext(), "settingsOffer")
        }
        // Both colour rows lead to the same place through openCustomQrCode.
        findViewCached<LinearLayout>(R.id.llBack)!!.clickWithTrigger {
            openCustomQrCode()
        }
        findViewCached<LinearLayout>(R.id.llFront)!!.clickWithTrigger {
            openCustomQrCode()
        }

        findViewCached<TextView>(R.id.tvGeneral)!!.setOnClickListener(DebugClickListener(this@MainSettingFragment))
        refreshContent()
    }

    override fun handleBack() {
    }

    override fun refreshContent() {
        // The offer banner and both PRO badges are shown only to non-VIP users.
        findViewCached<ConstraintLayout>(R.id.proEnter)?.isVisible = !LocalConfig.instance.isVip
        findViewCached<GradientTextView>(R.id.tvBackPro)?.isVisible = !LocalConfig.instance.isVip
        findViewCached<GradientTextView>(R.id.tvForegroundPro)?.isVisible = !LocalConfig.instance.isVip

        val localConfig = LocalConfig.instance
        // For non-VIP users batch scan is forced off both on screen and in storage, so a lapsed
        // VIP cannot keep the feature on.
        if (localConfig.isVip) {
            findViewCached<CustomSettingItemView>(R.id.llBatchScan)?.setSwitchIsChecked(localConfig.isShowBatchScan)
        } else {
            findViewCached<CustomSettingItemView>(R.id.llBatchScan)?.setSwitchIsChecked(false)
            localConfig.saveBoolean("isShowBatchScan", false)
        }
        // The lock switch reflects only whether a PIN is stored, not a separate flag.
        findViewCached<CustomSettingItemView>(R.id.llLockApp)?.setSwitchIsChecked(!localConfig.pinLockPassword.isNullOrEmpty())
        // VIP users see their saved custom colours, falling back per colour to white background
        // and black foreground when the entity or a field is null; non-VIP users always see the
        // defaults.
        if (localConfig.isVip) {
            val entity = localConfig.customQRCodeEntity
            if (entity != null) {
                findViewCached<GradientConstraintLayout>(R.id.clCustomBackColor)?.setGradientSolidColor(entity.backColor ?: resources.getColor(R.color.colorWhite))
                findViewCached<GradientConstraintLayout>(R.id.clCustomFrontColor)?.setGradientSolidColor(entity.frontColor ?: resources.getColor(R.color.colorBlack))
            } else {
                findViewCached<GradientConstraintLayout>(R.id.clCustomBackColor)?.setGradientSolidColor(resources.getColor(R.color.colorWhite))
                findViewCached<GradientConstraintLayout>(R.id.clCustomFrontColor)?.setGradientSolidColor(resources.getColor(R.color.colorBlack))
            }
        } else {
            findViewCached<GradientConstraintLayout>(R.id.clCustomBackColor)?.setGradientSolidColor(resources.getColor(R.color.colorWhite))
            findViewCached<GradientConstraintLayout>(R.id.clCustomFrontColor)?.setGradientSolidColor(resources.getColor(R.color.colorBlack))
        }
    }

    /**
     * Looks a view up once per id and reuses it until onViewCleared; before onCreateView or after
     * onDestroyView the fragment has no view, so the result is null.
     */
    fun <T : View> findViewCached(id: Int): T? {
        // Creates the map lazily on the first lookup.
        val array = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // getOrPut treats a stored null like a missing key, so an id that was not found is
        // searched again on the next call rather than cached as absent.
        return array.getOrPut(id) {
            view?.findViewById(id)
        } as? T
    }

    /**
     * The "content" extra goes to the editor for VIP users; others see the PRO offer tagged
     * "settingsCus".
     */
    private fun openCustomQrCode(){
        if (LocalConfig.instance.isVip) {
            CustomQrcodeActivity.start(requireContext(), "content")
        } else {
            PROActivity.start(requireContext(), "settingsCus")
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}

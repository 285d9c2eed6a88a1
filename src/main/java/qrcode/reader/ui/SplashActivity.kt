/*
 * Decides where to go at launch and then closes itself. If it is not the task root, it finishes at
 * once without running the flow. Otherwise it starts observing in-app SKUs and begins the ad load.
 * If a PIN is set and the user is VIP, it opens NumberLockActivity with status 1. In all other
 * cases it opens MainActivity tagged firstOpen, secondOpen or null, depending on how long ago the
 * IAP open time was saved.
 */
package qrcode.reader.ui

import android.os.Bundle
import app.analytics.RemoteConfigHelper
import app.splash.SplashObserver
import kotlin.jvm.internal.Ref
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.viewmodels.AdViewModel
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.InterstitialAdViewModel
import qrcode.reader.viewmodels.applicationViewModels
import logging.core.Logger

class SplashActivity : BaseActivity() {

    companion object {
        @JvmField
        val TAG = SplashActivity::class.java.simpleName
    }

    private val interstitialAdViewModel: InterstitialAdViewModel by applicationViewModels()
    private val adViewModel: AdViewModel by applicationViewModels()
    private val billingViewModel: BillingViewModel by applicationViewModels()

    /**
     * Zero enter and exit animations make the splash vanish without a transition on every finish
     * path.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot) {
            finish()
            return
        }

        Logger.i("$TAG" + "SplashonCreate")

        // A boxed Int starting at 0 is handed to SplashObserver, which holds the same box rather
        // than a copy of the number.
        val index = Ref.IntRef()
        index.element = 0

        billingViewModel.inAppSkus.observe(this, SplashObserver(this, index))

        adViewModel.loadAd(this, interstitialAdViewModel)

        Logger.i("IntervalHours：" + RemoteConfigHelper.instance.getIapRateIntervalHours());


        val password = LocalConfig.instance.pinLockPassword;
        if (!password.isNullOrEmpty()) {
            val isVip = LocalConfig.instance.isVip;
            if (isVip) {
                NumberLockActivity.start(this, 1)
                finish()
                return;
            }
        }

        val curTime = System.currentTimeMillis()

        val openIapTime = LocalConfig.instance.getOpenIapTime();
        val diff = curTime - openIapTime;
        // Example: with an interval of 24 hours the limit is 24·60·60·1000 = 86,400,000 ms, so a
        // non-VIP user whose saved time is older than a day goes the IAP route. The 60L keeps the
        // product in Long.
        if (!LocalConfig.instance.isVip && diff > (RemoteConfigHelper.instance.getIapRateIntervalHours() * 60L * 60 * 1000)) {
            Logger.i("${TAG}跳转iap")
            // A saved time of 0 means none was stored yet, so this counts as the first open and
            // is_first_open is set. saveOpenIapTime then restarts the interval for either tag.
            if (LocalConfig.instance.getOpenIapTime() == 0.toLong()) {
                LocalConfig.instance.saveBoolean("is_first_open", true)
                MainActivity.start(this, "firstOpen")
            } else {
                MainActivity.start(this, "secondOpen")
            }
            LocalConfig.instance.saveOpenIapTime()

        } else {
            Logger.i("${TAG}跳转首页")
            MainActivity.start(this, null)
        }

        // Reached on both main-screen routes, so the splash leaves the back stack once
        // MainActivity is started.
        finish()
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_splash
    }


}

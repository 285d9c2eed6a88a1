package qrcode.reader.ui.main

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.core.config.ConstantUtils
import app.scan.listeners.AdStateObserver
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.viewmodels.InterstitialAdViewModel
import qrcode.reader.viewmodels.applicationViewModels

/**
 * Ads debug screen (from the debug page): loads the result-page interstitial and shows it as soon
 * as it is ready. [AdStateObserver] hides the loading dialog once the ad shows, and after two
 * failed loads in a row says "Load Failed".
 */
class AdsDebugActivity : BaseActivity() {

    /** Counts failed loads, starting at 1; AdStateObserver resets it after the second failure. */
    @JvmField
    var adMode = 1

    private val interstitialAdViewModel: InterstitialAdViewModel by applicationViewModels()

    override fun getLayoutRes(): Int = R.layout.activity_ads_debug

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.ads_debug)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        findViewById<TextView>(R.id.tvAdsEnabled).text =
            getString(R.string.ads_enabled, interstitialAdViewModel.isAdsEnabled().toString())
        interstitialAdViewModel.adState.observe(this, AdStateObserver<Any>(this))
        findViewById<TextView>(R.id.tvLoadInterstitial).clickWithTrigger {
            showLoadingDialog()
            interstitialAdViewModel.loadAd(this, ConstantUtils.inter_2, true)
        }
    }
}

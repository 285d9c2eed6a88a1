/*
 * Builds a debug screen with a switch bound to the stored debug-mode flag, the app version, and
 * the device advertising ID, which is fetched off the main thread and copied when tapped. It also
 * links to the ads debug screen, opens a URL, loads a test interstitial and launches the mediation
 * test suite. onCreate wires every view directly. openGdprSettings, showInterstitial and
 * showMediationTestSuit take a View and are never called inside this class, so they have the shape
 * of layout click handlers.
 */
package qrcode.reader.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import app.scan.util.BarcodeHelper
import com.google.android.ads.mediationtestsuite.MediationTestSuite
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesUtil
import lib.ads.tools.debug.suite.info.DebugInfo
import lib.ui.setup.Bootstrap
import java.util.concurrent.Executors
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.AdsDebugActivity
import qrcode.reader.viewmodels.InterstitialAdViewModel
import qrcode.reader.viewmodels.applicationViewModels
import app.typeutil.clickWithTrigger
import logging.core.Logger

class DebugActivity : BaseActivity() {

    /**
     * One stateless object serves as the switch listener, and each toggle is written straight to
     * LocalConfig.instance.isDebugMode with no confirmation step.
     */
    object DebugModeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            LocalConfig.instance.isDebugMode = isChecked
        }
    }

    private val interstitialAdViewModel: InterstitialAdViewModel by applicationViewModels()

    // Obtained lazily on the first copy.
    private var clipboardManager: ClipboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this);
        findViewById<TextView>(R.id.tvTopTitle).text = "Debug Page"
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The switch is set from the stored flag before the listener is attached, so this first
        // assignment does not write the same value back.
        findViewById<SwitchCompat>(R.id.debugButton)?.isChecked = LocalConfig.instance.isDebugMode
        findViewById<SwitchCompat>(R.id.debugButton)?.setOnCheckedChangeListener(DebugModeListener)

        findViewById<TextView>(R.id.versionView).setText("Version:" + BarcodeHelper.getAppVersionName(this));

        // The advertising ID is requested only when Play services report SUCCESS. Any other result
        // code goes to the platform error dialog, which can be null, hence the safe call before
        // show.
        val resultCode: Int = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this)
        if (resultCode == ConnectionResult.SUCCESS) {
            // getAdvertisingIdInfo blocks, so it runs on a single-thread executor and hands its
            // result to the TextView through runOnUiThread. Calling shutdown right after execute
            // still lets the queued task finish. On any exception the stack trace is printed and
            // the view keeps its layout text.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
                    val advertisingId = adInfo.id
                    runOnUiThread {
                        findViewById<TextView>(R.id.advertisingID).text = advertisingId
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            executor.shutdown()
        } else {
            //if device does'nt has google play service app in it or it is disable.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0)?.show();
        }
        // The copy reads the text on screen, not a cached value, so it copies nothing while the
        // view is still empty. That holds when the lookup has not finished or has failed.
        findViewById<TextView>(R.id.advertisingID).clickWithTrigger {
            val advertisingId = findViewById<TextView>(R.id.advertisingID).getText().toString();
            if (!TextUtils.isEmpty(advertisingId)) {
                // The clipboard service is fetched on the first copy and reused for later taps.
                if (clipboardManager == null) {
                    clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }

                clipboardManager?.setPrimaryClip(ClipData.newPlainText("text", advertisingId))
                // The toast appears only if the clipboard reports a primary clip after the set.
                if (clipboardManager?.hasPrimaryClip() == true) {
                    Toast.makeText(this, R.string.copied, Toast.LENGTH_LONG).show()
                }
            }
        }

        findViewById<TextView>(R.id.tvAdDebug).clickWithTrigger {
            startActivity(Intent(this, AdsDebugActivity::class.java))
        }

    }

    /**
     * Treats whatever text text_show_gdpr_info shows as a URI and opens it with ACTION_VIEW in a
     * new task. If no app handles it, the ActivityNotFoundException is only printed. push is just
     * a copy of url.
     */
    fun openGdprSettings(view: View) {
        var push: String
        val url = findViewById<TextView>(R.id.text_show_gdpr_info).text.toString()
        push = url
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(push)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_debug
    }

    /**
     * Each call sends a fresh load request and shows the ad with this activity as host as soon as
     * onAdLoaded fires, so repeated taps load and show repeatedly. A failed load only logs its
     * message.
     */
    fun showInterstitial(view: View) {
        var adLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Logger.d("Ad was loaded.")
                interstitialAd.show(this@DebugActivity)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Logger.d("onAdFailedToLoad" + loadAdError?.getMessage())
            }
        }
        InterstitialAd.load(this@DebugActivity, "YOUR_AD_UNIT_ID", AdRequest.Builder().build(), adLoadCallback)

    }

    /**
     * DebugInfo.getDebugInfo is called twice, once for the log line and once for the toast. Any
     * Throwable, errors included, is caught and shown as a short toast, so the screen stays open.
     */
    fun showMediationTestSuit(view: View) {
        try {
            Log.e("DebugActivity", "showMediationTestSuit${DebugInfo.getDebugInfo(this)}");
            MediationTestSuite.launch(this)
            var result = DebugInfo.getDebugInfo(this);
            Toast.makeText(this, "showMediationTestSuit$result", Toast.LENGTH_SHORT).show()
        } catch (throwable: Throwable) {
            Toast.makeText(this, "showMediationTestSuit error:$throwable", Toast.LENGTH_SHORT).show();
        }
    }
}

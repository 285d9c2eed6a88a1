/*
 * Drives the Settings tab of MainActivity and the screens it leads to. Each test opens Main,
 * switches to the fourth tab and discards the activities started during setup, then taps rows
 * through a helper that sets each view's triggerDelayKey tag to 0. One test feeds decoded frames
 * straight into ScannerFragment.onFrame to show how the beep, vibrate, open-URL, duplicate and
 * history switches change the next scan. The others check paywall routing for VIP rows, the zipped
 * journal attached to the contact email, and the debug screen that eight taps on General open.
 */
package qrcode.reader.ui.main

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import app.core.config.ConstantUtils
import app.scan.DecodeResult
import com.google.android.ads.mediationtestsuite.MediationTestSuite
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.detection.CodeFormat
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.DebugActivity
import qrcode.reader.ui.NumberLockActivity
import qrcode.reader.ui.webview.WebViewActivity
import java.util.zip.ZipInputStream

/** The Settings tab's switches and rows, contact with the zipped logs, the debug screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** A device with Play services: the debug screen then asks the ads stand-in for the advertising id. */
    @Implements(GoogleApiAvailabilityLight::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @After
    fun tearDown() {
        DatabaseState.reset()
    }

    /**
     * Up to 200 tries, each idling the main looper and then sleeping 20 ms, so about 4 seconds; if
     * the last call still returns null, the !! throws NullPointerException.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return value()!!
    }

    /** Main with the Settings tab shown (no camera permission: the scanner opens no camera). */
    private fun settingsTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 3 of the tab bar is the fourth tab; clicking it and idling brings up Settings.
        main.findViewById<PageNavigationView>(R.id.tabView).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every activity started during setup, so later nextStartedActivity calls see only
        // what the test's own taps start.
        generateSequence { shadowOf(main).nextStartedActivity }.count()
        return main
    }

    private fun MainActivity.tap(id: Int) {
        // Sets the view's triggerDelayKey tag to 0 before clicking, and every tap in these tests
        // goes through this helper.
        findViewById<View>(id).apply { setTag(R.id.triggerDelayKey, 0L) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachSwitchChangesWhatTheScannerDoesNext() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Robolectric's player plays any source, the scanner's beep too, as 100 ms of sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Every player the app creates is recorded, so beeping() can check whether any of them is
        // playing.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val main = settingsTab()
        val scanner = main.supportFragmentManager.fragments.filterIsInstance<ScannerFragment>().single()
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        val url = "https://example.com/settings"
        // Counts history rows with exactly this text on the IO dispatcher, through a raw query on
        // the history table.
        fun rows(text: String) = runBlocking(Dispatchers.IO) {
            QRCodeDatabase.getInstance(app).query("SELECT id FROM history WHERE text = ?", arrayOf(text)).use { it.count }
        }
        /** A decoded frame reaches the scanner; returns the screen it opened. */
        fun scan(text: String, rowsAfter: Int): Intent {
            // onFrame is called directly with a QR result marked as zxing, so no camera is
            // involved.
            scanner.onFrame(DecodeResult().apply { this.text = text; format = CodeFormat.QR_CODE; info = "zxing" })
            val opened = waitFor { shadowOf(main).nextStartedActivity }
            // takeIf turns any count other than rowsAfter into null, so waitFor keeps polling
            // until the history holds exactly that many rows.
            waitFor { rows(text).takeIf { it == rowsAfter } }
            return opened
        }
        fun beeping() = players.any { it.state == ShadowMediaPlayer.State.STARTED }

        // As installed: beep, vibrate, keep history and duplicates, show the result page.
        assertTrue(scan(url, 1).component!!.className.endsWith("ScanQRCodeTxtResultActivity"))
        assertTrue(beeping() && vibrator.isVibrating)
        // A second of looper time outlasts the 100 ms beep, so the silence checked after the next
        // scan is not this beep still playing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        main.tap(R.id.llBeep)
        main.tap(R.id.llVibrate)
        main.tap(R.id.llOpenUrl)
        // With open-URL on, the URL goes straight out as an ACTION_VIEW intent, and the scan is
        // still saved, taking the rows to 2.
        val opened = scan(url, 2)
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), opened.action to opened.data)
        assertFalse(beeping() || vibrator.isVibrating)
        main.tap(R.id.llDuplicateScans)
        // With duplicate scans switched off, scanning the same URL again adds no row, so the count
        // stays at 2.
        scan(url, 2)
        main.tap(R.id.llHistory)
        // With history off, a new text leaves no row at all.
        scan("https://example.com/not-kept", 0)
        assertEquals(2, rows(url))
        // Only open-URL ends switched on; the other four were turned off by the taps above.
        assertEquals(listOf(false, false, true, false, false), listOf(R.id.llBeep, R.id.llVibrate, R.id.llOpenUrl,
            R.id.llDuplicateScans, R.id.llHistory).map { main.findViewById<View>(it).findViewById<SwitchCompat>(R.id.switchButton).isChecked })
    }

    @Test
    fun vipRowsOpenThePaywallUnlessVip() {
        val main = settingsTab()
        // Each row, tapped while not VIP, must open PROActivity with its own from_source.
        for ((row, source) in listOf(R.id.llBatchScan to "settingsBatch", R.id.llLockApp to "pinLock",
                R.id.llBack to "settingsCus", R.id.proEnter to "settingsOffer")) {
            main.tap(row)
            val pro = shadowOf(main).nextStartedActivity
            assertEquals(PROActivity::class.java.name to source, pro.component?.className to pro.getStringExtra("from_source"))
        }
        // The batch row's paywall leaves batch scanning hidden.
        assertFalse(LocalConfig.isShowBatchScan)
        for ((row, url) in listOf(R.id.tvPrivacyPolicy to R.string.setting_privacy_policy, R.id.tvTerms to R.string.setting_terms)) {
            main.tap(row)
            val web = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name to main.getString(url), web.component?.className to web.getStringExtra("url"))
        }
        // The version row is formatted from curr_version with 1.0.
        assertEquals(main.getString(R.string.curr_version, "1.0"), main.findViewById<TextView>(R.id.versionView).text)

        LocalConfig.isVip = true // as a restored purchase leaves it
        main.tap(R.id.llLockApp)
        // As VIP with no PIN saved, the lock row starts a screen with lock_status 0; once
        // pin_lock_psw holds 1234, it starts NumberLockActivity with lock_status 2.
        assertEquals(0, shadowOf(main).nextStartedActivity.getIntExtra("lock_status", -1))
        LocalConfig.saveString("pin_lock_psw", "1234")
        main.tap(R.id.llLockApp)
        assertEquals(NumberLockActivity::class.java.name to 2, shadowOf(main).nextStartedActivity.let { it.component?.className to it.getIntExtra("lock_status", -1) })
        main.tap(R.id.llFront)
        assertEquals(CustomQrcodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.tap(R.id.llBatchScan)
        // As VIP, the batch row turns batch scanning on directly, and its switch shows it.
        assertTrue(LocalConfig.isShowBatchScan && main.findViewById<View>(R.id.llBatchScan).findViewById<SwitchCompat>(R.id.switchButton).isChecked)
    }

    @Test
    fun contactSendsAnEmailWithTheAppsZippedJournal() {
        val main = settingsTab()
        main.tap(R.id.tvContact)
        // Awaited, since the chooser is not read right after the tap.
        val chooser = waitFor { shadowOf(main).nextStartedActivity }
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        val zip = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The attachment must come from the app's own logfileprovider authority.
        assertEquals(app.packageName + ".logfileprovider", zip.authority)
        // What the mail app reads: the journal the app wrote while it started and showed Main.
        ZipInputStream(app.contentResolver.openInputStream(zip)).use { file ->
            assertEquals("live/app.lj", file.nextEntry!!.name)
            // The entry's bytes are decoded as UTF-8 and split into lines.
            val lines = file.readBytes().decodeToString().lines()
            // The second marker uses two fullwidth colons (U+FF1A), so ASCII colons would not
            // match it.
            assertTrue(lines.containsAll(listOf("WalkieApplication onCreate", "MainActivity\uff1a\uff1aonResume")))
            // The zip holds exactly one entry.
            assertNull(file.nextEntry)
        }
    }

    @Test
    @Config(shadows = [PlayServicesPresent::class])
    fun eightTapsOnGeneralOpenTheDebugScreen() {
        val main = settingsTab()
        // Seven taps start nothing; only the eighth opens DebugActivity.
        repeat(7) { main.findViewById<View>(R.id.tvGeneral).performClick() }
        assertNull(shadowOf(main).nextStartedActivity)
        main.findViewById<View>(R.id.tvGeneral).performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        debug.findViewById<SwitchCompat>(R.id.debugButton).performClick()
        assertTrue(LocalConfig.isDebugMode)
        assertEquals("Version:1.0", debug.findViewById<TextView>(R.id.versionView).text.toString())
        val adId = debug.findViewById<TextView>(R.id.advertisingID)
        // The ad id text is awaited until it is non-empty.
        waitFor { adId.text.takeIf { it.isNotEmpty() } }
        adId.performClick()
        // Tapping the id copies it to the clipboard as the first item of the primary clip.
        assertEquals(adId.text, debug.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        debug.findViewById<View>(R.id.tvAdDebug).performClick()
        val adsDebug = shadowOf(debug).nextStartedActivity
        assertEquals(AdsDebugActivity::class.java.name, adsDebug.component?.className)
        val ads = Robolectric.buildActivity(AdsDebugActivity::class.java, adsDebug).setup().get()
        // Ad requests are counted first, so the request made by the load button can be read by
        // index.
        val requested = AdStandIn.getRequestedAdUnits().size
        ads.findViewById<View>(R.id.tvLoadInterstitial).performClick()
        // The interstitial button in AdsDebugActivity requests ConstantUtils.inter_2.
        assertEquals(ConstantUtils.inter_2, waitFor { AdStandIn.getRequestedAdUnits().getOrNull(requested) })

        debug.findViewById<View>(R.id.text_show_gdpr_info).performClick()
        assertEquals(debug.getString(R.string.gdpr_info_url), shadowOf(debug).nextStartedActivity.dataString)
        // The last two Buttons among tvAdDebug's siblings are taken by position as the
        // interstitial and mediation suite buttons.
        val (interstitial, suite) = (debug.findViewById<View>(R.id.tvAdDebug).parent as ViewGroup).children.filterIsInstance<Button>().toList().takeLast(2)
        interstitial.performClick()
        assertEquals("YOUR_AD_UNIT_ID", AdStandIn.getRequestedAdUnits().last())
        val launches = MediationTestSuite.getLaunchCount()
        suite.performClick()
        // The suite button launches MediationTestSuite exactly once.
        assertEquals(launches + 1, MediationTestSuite.getLaunchCount())
    }
}

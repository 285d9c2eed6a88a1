/*
 * Tests the PIN lock screen in its three modes, plus the lock shown when the app returns to the
 * foreground. A user first becomes VIP by restoring, on the paywall, a purchase recorded in the
 * test store. NumberLockActivity is then started with lock_status 0 to set a PIN, 1 to unlock and
 * 2 to remove it. The type helper taps the screen's number keys one digit at a time.
 */
package qrcode.reader.ui

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.billingrepo.BillingState
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.views.NumberLockView
import qrcode.reader.waitFor
import java.util.concurrent.TimeUnit

/** A VIP (restored from a test-recorded purchase) sets a PIN, unlocks with it, removes it. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest {

    @Before
    @After
    fun clear() = BillingState.reset()

    private fun lockScreen(status: Int): NumberLockActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NumberLockActivity::class.java)
            .putExtra("lock_status", status)
        return Robolectric.buildActivity(NumberLockActivity::class.java, intent).setup().get()
    }

    @Test
    fun setUnlockAndRemoveThePin() {
        becomeVip()
        val set = lockScreen(0)
        // The first four-digit entry only asks for the same PIN again; the second, matching entry
        // is what stores it.
        set.type("1234")
        assertEquals(set.getString(R.string.verify_your_passcode), set.tip())
        set.type("1234")
        assertEquals("1234", LocalConfig.pinLockPassword)
        // Runs a second of queued looper work so the screen's finish after a successful set takes
        // effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(set.isFinishing)

        val unlock = lockScreen(1)
        // onKeyDown returns true for Back on the unlock screen, so the key is consumed there
        // rather than passed on.
        assertTrue(unlock.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        unlock.type("0000")
        assertEquals(unlock.getString(R.string.failed_password_attempt), unlock.tip())
        // Lets the delayed work queued by the failed attempt run before the correct PIN is typed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        unlock.type("1234")
        assertEquals(MainActivity::class.java.name, shadowOf(unlock).nextStartedActivity.component?.className)
        assertTrue(unlock.isFinishing)

        val remove = lockScreen(2)
        remove.type("1234")
        assertNull(LocalConfig.pinLockPassword)
    }
}

/**
 * Collects every FrameLayout key from the rows of NumberLockView. For each digit it picks the key
 * whose second child TextView shows that digit and sends it a down and an up touch; a digit with
 * no matching key makes first throw.
 */
internal fun NumberLockActivity.type(pin: String) {
    val keys = ArrayList<FrameLayout>()
    val lockView = findViewById<NumberLockView>(R.id.numberLockView)
    for (i in 0 until lockView.childCount) {
        (lockView.getChildAt(i) as ViewGroup).let { row ->
            for (j in 0 until row.childCount) (row.getChildAt(j) as? FrameLayout)?.let { keys.add(it) }
        }
    }
    pin.forEach { digit ->
        val key = keys.first { (it.getChildAt(1) as TextView).text == digit.toString() }
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }
}

internal fun NumberLockActivity.tip() = findViewById<TextView>(R.id.tvTip).text.toString()

/** A purchase recorded by the test, restored on the paywall as a user does. */
internal fun becomeVip() {
    PlayStoreStandIn.recordPurchase("qr.a.iap.vip", BillingClient.SkuType.INAPP)
    val paywall = Robolectric.buildActivity(PROActivity::class.java).setup()
    val pro = paywall.get()
    // Restore is tapped once to bring up the billing client and again once it is ready, which
    // restores the recorded purchase and sets isVip; the triggerDelayKey tag is set to 0 first.
    val restore = pro.findViewById<View>(R.id.tvRestore).apply { setTag(R.id.triggerDelayKey, 0L) }
    restore.performClick()
    assertTrue(waitFor(100, 50) { BillingRepository.getInstance(pro.application).billingClientIsReady() })
    restore.performClick()
    assertTrue(waitFor(100, 50) { LocalConfig.isVip })
    paywall.pause().stop().destroy()
}

/**
 * The foreground lock: the app is open on Main with a PIN set (VIP); Home, then back to the
 * app, asks for the PIN (NumberLockActivity, status -1). ProcessLifecycleOwner and androidx.startup
 * keep their state in statics, so this test runs in a sandbox of its own, as a new process.
 */
@RunWith(PinLockOnForegroundTest.NewProcess::class)
class PinLockOnForegroundTest {
    /**
     * Keeps the default class-loader configuration but adds one class not to acquire, which makes
     * this configuration differ from the other tests' and so puts this class in a Robolectric
     * sandbox of its own.
     */
    class NewProcess(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(NewProcess::class.java.name + "\$" + "Marker").build()
    }

    @After
    fun clear() = BillingState.reset()

    /** What a device does at the start of the app's process and Robolectric does not: create the manifest's providers. */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        // Each provider declared in the manifest is built from its class name and created with its
        // own ProviderInfo, authority included.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    @Test
    fun comingBackToTheForegroundAsksForThePin() {
        startProviders()
        becomeVip()
        // The PIN is written straight to the pin_lock_psw preference rather than through the set
        // screen.
        LocalConfig.saveString("pin_lock_psw", "1234")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Drains every activity Main started while setting up, so later checks see only what the
        // stop and return start.
        generateSequence { shadowOf(main.get()).nextStartedActivity }.count()
        // Home: every screen stops; coming back starts the app again.
        main.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Going to the background starts nothing; the lock is asked for only on return.
        assertNull(shadowOf(main.get()).nextStartedActivity)
        main.start().resume()
        val ask = shadowOf(main.get()).nextStartedActivity
        // Status -1 marks the lock as one for a return to the foreground, apart from the 0, 1 and
        // 2 used by the screens above.
        assertEquals(NumberLockActivity::class.java.name to -1, ask.component?.className to ask.getIntExtra("lock_status", 0))

        val lock = Robolectric.buildActivity(NumberLockActivity::class.java, ask).setup().get()
        lock.type("0000")
        assertEquals(lock.getString(R.string.failed_password_attempt), lock.tip())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        lock.type("1234")
        assertTrue(lock.isFinishing)
        // A correct PIN here only finishes the lock and starts nothing, unlike status 1, which
        // starts Main.
        assertNull(shadowOf(lock).nextStartedActivity)
    }
}

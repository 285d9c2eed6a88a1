package qrcode.reader.ui

import android.content.Intent
import android.os.Looper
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.billingrepo.BillingState
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.views.NumberLockView
import java.util.concurrent.TimeUnit

/** Job 2: a VIP (restored from a test-recorded purchase) sets a PIN, unlocks with it, removes it. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest {

    @Before
    @After
    fun clear() = BillingState.reset()

    private fun waitFor(condition: () -> Boolean) = assertTrue(qrcode.reader.waitFor(100, 50, condition))

    private fun lockScreen(status: Int): NumberLockActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NumberLockActivity::class.java)
            .putExtra("lock_status", status)
        return Robolectric.buildActivity(NumberLockActivity::class.java, intent).setup().get()
    }

    private fun NumberLockActivity.type(pin: String) {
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

    private fun NumberLockActivity.tip() = findViewById<TextView>(R.id.tvTip).text.toString()

    @Test
    fun setUnlockAndRemoveThePin() {
        PlayStoreStandIn.recordPurchase("qr.a.iap.vip", BillingClient.SkuType.INAPP)
        val pro = Robolectric.buildActivity(PROActivity::class.java).setup().get()
        val restore = pro.findViewById<View>(R.id.tvRestore).apply { setTag(R.id.triggerDelayKey, 0L) }
        restore.performClick()
        waitFor { BillingRepository.getInstance(pro.application).billingClientIsReady() }
        restore.performClick()
        waitFor { LocalConfig.isVip }

        val set = lockScreen(0)
        set.type("1234")
        assertEquals(set.getString(R.string.verify_your_passcode), set.tip())
        set.type("1234")
        assertEquals("1234", LocalConfig.pinLockPassword)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(set.isFinishing)

        val unlock = lockScreen(1)
        assertTrue(unlock.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        unlock.type("0000")
        assertEquals(unlock.getString(R.string.failed_password_attempt), unlock.tip())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        unlock.type("1234")
        assertEquals(MainActivity::class.java.name, shadowOf(unlock).nextStartedActivity.component?.className)
        assertTrue(unlock.isFinishing)

        val remove = lockScreen(2)
        remove.type("1234")
        assertNull(LocalConfig.pinLockPassword)
    }
}

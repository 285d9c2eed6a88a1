/*
 * Shows a PIN entry screen whose look and key handling depend on the integer lock_status put in
 * the intent by start. Status 0 shows the toolbar with the default tip and icon. Any other value
 * hides the toolbar and switches to the enter-passcode tip and locked icon. Digits from
 * NumberLockView go to a PinEntryListener built with this activity, and lockStatus and passcode
 * are plain public fields through @JvmField.
 */
package qrcode.reader.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.splash.PinEntryListener
import app.typeutil.clickWithTrigger
import app.typeutil.setVisibleOrInvisible
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.views.NumberLockView

class NumberLockActivity : BaseActivity() {

    /**
     * A missing extra gives -1, and onCreate and onKeyDown both treat that as a locked status.
     */
    @JvmField
    var lockStatus: Int = -1
    @JvmField
    var passcode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this);
        lockStatus = intent.getIntExtra("lock_status", -1)
        findViewById<Toolbar>(R.id.toolbar).setVisibleOrInvisible(lockStatus == 0)
        if (lockStatus != 0) {
            findViewById<TextView>(R.id.tvTip).text = getString(R.string.enter_passcode)
            findViewById<ImageView>(R.id.ivLockStatus).setImageResource(R.drawable.icon_locked)
        }
        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.settings)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }


        findViewById<NumberLockView>(R.id.numberLockView).setInputListener(PinEntryListener(this))
    }

    /**
     * For any status other than 0 or 2, including the default -1, the listed keys return true so
     * they are consumed here, meaning Back cannot close the screen. All other keys and statuses
     * fall through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Swallow these keys unless the lock status is 0 or 2.
        if (lockStatus != 0 && lockStatus != 2) {
            if (keyCode == KeyEvent.KEYCODE_HOME
                    || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_CALL
                    || keyCode == KeyEvent.KEYCODE_STAR
                    || keyCode == KeyEvent.KEYCODE_SYM
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_number_lock
    }


    companion object {
        /**
         * The extra is added to a copy of the explicit intent. FLAG_ACTIVITY_NEW_TASK lets a
         * non-activity Context start it too.
         */
        fun start(context: Context, lockStatus: Int) {
            val intent = Intent(Intent(context, NumberLockActivity::class.java))
            intent.putExtra("lock_status", lockStatus)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


}

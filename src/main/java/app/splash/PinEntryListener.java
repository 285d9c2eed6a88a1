/*
 * Handles each completed PIN entry on NumberLockActivity, branching on the activity's lockStatus.
 * Status 0 sets a new passcode by asking for it twice. Any other status checks the entry against
 * the saved password, then acts on status 1 (launch unlock) or status 2 (lock removal) and
 * finishes the activity. A mismatch shows an error on the pad and a failure message, then posts a
 * PinDelayTask that restores the prompt after 500 ms.
 */
package app.splash;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.RemoteConfigHelper;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.NumberLockActivity;
import qrcode.reader.ui.SplashActivity;
import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.ui.main.PROActivity;
import qrcode.reader.views.NumberLockView;

import kotlin.text.StringsKt;

import timber.log.Timber;

public final class PinEntryListener implements NumberLockView.OnPinEnteredListener {
    public final NumberLockActivity activity;

    public PinEntryListener(NumberLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPinEntered(String pin) {
        LocalConfig localConfig = LocalConfig.instance;
        // StringsKt.equals accepts nulls, so when no password is saved, any non-null pin fails the
        // check in the non-setup branch.
        String pinLockPassword = localConfig.getPinLockPassword();
        // Lock status 0: a new passcode is being set and has to be entered twice.
        if (activity.lockStatus == 0) {
            String passcode = activity.passcode;
            // The first entry is kept in activity.passcode, and the pad is cleared for the
            // confirmation entry.
            if (passcode == null || passcode.length() == 0) {
                activity.passcode = pin;

                TextView textView = (TextView) activity.findCachedView(R.id.tvTip);
                if (textView != null) {
                    textView.setText(activity.getString(R.string.verify_your_passcode));
                }

                NumberLockView numberLockView = (NumberLockView) activity.findCachedView(R.id.numberLockView);
                numberLockView.reset(activity);
            } else if (StringsKt.equals(activity.passcode, pin, false)) {
                // The confirmation matched under a case-sensitive compare, so it becomes the saved
                // lock password.
                localConfig.saveString("pin_lock_psw", pin);
                ImageView imageView = (ImageView) activity.findCachedView(R.id.ivLockStatus);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.icon_locked);
                }
                TextView textView = (TextView) activity.findCachedView(R.id.tvTip);
                if (textView != null) {
                    textView.setText(activity.getString(R.string.locked));
                }
                ImageView imageView1 = (ImageView) activity.findCachedView(R.id.ivLockStatus);
                if (imageView1 != null) {
                    // Finishing is delayed 800 ms, so the locked icon and text stay on screen
                    // briefly first.
                    imageView1.postDelayed(new PinDelayTask(0, this), 800);
                }
            } else {
                // After a mismatch, activity.passcode is kept, so the next entry is checked
                // against the same first entry.
                NumberLockView numberLockView = (NumberLockView) activity.findCachedView(R.id.numberLockView);
                numberLockView.showError(activity);
                TextView textView = (TextView) activity.findCachedView(R.id.tvTip);
                if (textView != null) {
                    textView.setText(activity.getString(R.string.failed_password_attempt));
                }
                TextView textView1 = (TextView) activity.findCachedView(R.id.tvTip);
                if (textView1 != null) {
                    textView1.postDelayed(new PinDelayTask(1, this), 500);
                }
            }
        } else if (StringsKt.equals(pinLockPassword, pin, false)) {
            switch (activity.lockStatus) {
                case 1:
                    // Unlocked on launch: show the purchase screen if the rate interval has passed, else the main screen.
                    long currentTimeMillis = System.currentTimeMillis() - localConfig.getOpenIapTime();
                    // The interval is given in hours and is converted with long arithmetic, so it
                    // cannot overflow int; for example, 24 hours allows 86,400,000 ms. An open IAP
                    // time of 0 makes the elapsed value the whole current time.
                    if (localConfig.isVip() || currentTimeMillis <= RemoteConfigHelper.instance.getIapRateIntervalHours() * 60 * 60 * 1000) {
                        Timber.d(SplashActivity.TAG + "跳转首页");
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        break;
                    } else {
                        Timber.d(SplashActivity.TAG + "跳转iap");
                        if (localConfig.getOpenIapTime() == 0) {
                            PROActivity.Companion.start(activity, "firstOpen");
                        } else {
                            PROActivity.Companion.start(activity, "secondOpen");
                        }
                        // Recording the open time restarts the interval, so the purchase screen
                        // does not appear again until the interval passes.
                        localConfig.saveOpenIapTime();
                        break;
                    }
                case 2:
                    // Clearing the saved password turns the lock off. Other statuses skip the
                    // switch and just finish.
                    localConfig.saveString("pin_lock_psw", null);
                    break;
            }
            activity.finish();
        } else {
            NumberLockView numberLockView = (NumberLockView) activity.findCachedView(R.id.numberLockView);
            numberLockView.showError(activity);
            TextView textView = (TextView) activity.findCachedView(R.id.tvTip);
            if (textView != null) {
                textView.setText(activity.getString(R.string.failed_password_attempt));
            }
            TextView textView2 = (TextView) activity.findCachedView(R.id.tvTip);
            if (textView2 != null) {
                // Mode 2 restores the enter-passcode prompt, unlike mode 1, which is used during
                // setup.
                textView2.postDelayed(new PinDelayTask(2, this), 500);
            }
        }
    }
}

package qrcode.reader.otp;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread while started: every tick tells the listener the milliseconds left in the
 * current TOTP time step, and, first, whenever the counter value has moved on (also on the first
 * tick), that the codes must be computed again.
 */
public class TotpCountdownTask implements Runnable {

    /** Receives the countdown on the main thread. */
    public interface Listener {
        void onTotpCountdown(long millisRemaining);

        void onTotpCounterValueChanged();
    }

    private static final long DEFAULT_NOTIFICATION_PERIOD = 100L;

    private final TotpCounter mCounter;
    private final TotpClock mClock;
    private final long mRemainingTimeNotificationPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OtpProvider mOtpProvider;
    private long mLastSeenCounterValue = Long.MIN_VALUE;
    private boolean mShouldStop;
    private Listener mListener;

    public TotpCountdownTask(TotpCounter counter, TotpClock clock, long remainingTimeNotificationPeriod) {
        mCounter = counter;
        mClock = clock;
        mRemainingTimeNotificationPeriod = remainingTimeNotificationPeriod;
    }

    /** A task counting down the time steps of the provider's counter and clock. */
    public TotpCountdownTask(OtpProvider otpProvider) {
        this(otpProvider.getTotpCounter(), otpProvider.getTotpClock(), DEFAULT_NOTIFICATION_PERIOD);
        mOtpProvider = otpProvider;
    }

    public OtpProvider getmOtpProvider() {
        return mOtpProvider;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Starts the ticks; the first one runs at once, before this returns. */
    public void startAndNotifyListener() {
        if (mShouldStop) {
            throw new IllegalStateException("Task already stopped and cannot be restarted.");
        }
        run();
    }

    /** Stops the ticks; a stopped task cannot be started again. */
    public void stop() {
        mShouldStop = true;
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mShouldStop) {
            return;
        }
        long now = mClock.nowMillis();
        long counterValue = mCounter.getValueAtTime(now / 1000);
        if (mLastSeenCounterValue != counterValue) {
            mLastSeenCounterValue = counterValue;
            if (mListener != null) {
                mListener.onTotpCounterValueChanged();
            }
        }
        long millisRemaining = mCounter.getValueStartTime(counterValue + 1) * 1000 - now;
        if (mListener != null) {
            mListener.onTotpCountdown(millisRemaining);
        }
        long delay = millisRemaining % mRemainingTimeNotificationPeriod;
        mHandler.postDelayed(this, delay > 0 ? delay : mRemainingTimeNotificationPeriod);
    }
}

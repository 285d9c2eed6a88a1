package qrcode.reader.otp;

import android.content.Context;

/**
 * The clock TOTP codes are computed from: the device's wall clock.
 */
public class TotpClock {

    public TotpClock(Context context) {
    }

    /** Current time in milliseconds since the Unix epoch. */
    public long nowMillis() {
        return System.currentTimeMillis();
    }
}

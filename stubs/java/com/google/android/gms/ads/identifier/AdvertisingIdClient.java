// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it:
// AdvertisingIdClient. There is no Play Services here: the answer is the all-zero id that the
// platform reports when the user has limited ad tracking.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }
}

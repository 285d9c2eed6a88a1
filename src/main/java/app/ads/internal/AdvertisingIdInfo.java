/*
 * Holds an advertising id and a limit-ad-tracking flag, and hides the id while PrivacyUtils
 * reports privacy restriction.
 */
package app.ads.internal;

import com.verizon.ads.EnvironmentInfo;

public final class AdvertisingIdInfo implements EnvironmentInfo.b {
    public final String advertisingId;

    public final boolean limitAdTracking;

    public AdvertisingIdInfo(final String id, final int limitTracking) {
        this.advertisingId = id;
        // Any nonzero value, positive or negative, sets the flag; only 0 clears it.
        this.limitAdTracking = (limitTracking != 0);
    }

    @Override
    public String getId() {
        // Returns null while privacy is restricted, so toString then prints null too.
        return PrivacyUtils.isPrivacyRestricted() ? null : advertisingId;
    }

    @Override
    public boolean a() {
        return limitAdTracking;
    }

    @Override
    public String toString() {
        return "AmazonAdvertisingIdInfo{" +
                "id='" + getId() + '\'' +
                ", limitAdTracking=" + limitAdTracking +
                '}';
    }
}

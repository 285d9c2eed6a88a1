package app.ads.internal;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.verizon.ads.EnvironmentInfo;

/**
 * Provides access to Google Advertising ID information.
 */
public final class GoogleAdvertisingIdInfo implements EnvironmentInfo.b {

    /**
     * May be null; both accessors then fall back rather than throw.
     */
    public final AdvertisingIdClient.Info advertisingIdInfo;

    /**
     * Instantiates a new GoogleAdvertisingIdInfo with the given {@link com.google.android.gms.ads.identifier.AdvertisingIdClient.Info}.
     *
     * @param advertisingIdInfo The {@link com.google.android.gms.ads.identifier.AdvertisingIdClient.Info}.
     */
    public GoogleAdvertisingIdInfo(AdvertisingIdClient.Info advertisingIdInfo) {
        this.advertisingIdInfo = advertisingIdInfo;
    }

    /**
     * @return true if advertising tracking is disabled by user, false otherwise.
     */
    @Override
    public boolean a() {
        // A null info reports tracking as not limited.
        return advertisingIdInfo != null && advertisingIdInfo.isLimitAdTrackingEnabled();
    }

    /**
     * @return advertising id, or null if privacy is restricted or no id is available.
     */
    @Override
    public String getId() {
        // The privacy check runs first, so the id is withheld even when the info holds one.
        if (PrivacyUtils.isPrivacyRestricted()) {
            return null;
        }
        return (advertisingIdInfo != null ? advertisingIdInfo.getId() : null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GoogleAdvertisingIdInfo{");
        // Calls getId, so the output reflects the current privacy state and shows 'null' when
        // restricted.
        sb.append("id='").append(getId()).append('\'');
        sb.append(", limitAdTracking=").append(a());
        sb.append('}');
        return sb.toString();
    }
}

package app.ads.internal;

import com.verizon.ads.VASAds;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.ads.internal.utils.StringUtils;

public class PrivacyUtils {

    /**
     * Indicates whether a user's privacy preferences should limit data collection.
     */
    public static boolean isPrivacyRestricted() {

        // Check for EU privacy states first.
        DataPrivacy dataPrivacy = VASAds.b();

        // If the user has indicated contractual process then do not limit.
        if (Boolean.TRUE.equals(dataPrivacy.gdprContractualAgreement)) {
            // The three publisher grants are checked before gdprScope, so any one of them lifts
            // the limit even when gdprScope is TRUE.
            return false;
        }

        // If the user has indicated legitimate interest then do not limit.
        if (Boolean.TRUE.equals(dataPrivacy.gdprLegitimateInterest)) {
            return false;
        }

        // If the user has provided a consent string then do not limit.
        if (!StringUtils.isEmpty(dataPrivacy.gdprConsent)) {
            return false;
        }

        // If explicitly scoped for EU then limit data collection (unless other trump cards played
        // above)
        if (Boolean.TRUE.equals(dataPrivacy.gdprScope)) {
            return true;
        }

        // If the IP based GDPR scope is unknown then default is to limit data collection.
        Boolean ipInScope = VASAds.c();
        if (ipInScope == null) {
            return true;
        }

        // Finally fallback to the final IP geolocation GDPR state.
        return ipInScope;
    }


    /**
     * Returns a latitude or longitude value rounded to 1 decimal place,
     * unless the user has authorized location collection.
     *
     * @param value The latitude or longitude value to round.
     * @return A rounded value if the user is not authorizing collection of their location, and the
     * same value as passed in if the user has consented to it.
     */
    public static double roundUnlessAuthorized(double value) {
        // Only an explicit TRUE keeps full precision; null or FALSE both round.
        if(Boolean.TRUE.equals(VASAds.b().locationUserAuthorized)) {
            return value;
        }
        // Rounds half away from zero to one decimal: 37.46 gives 37.5 and -122.45 gives -122.5.
        // valueOf uses the double's shortest decimal form, so 0.05 rounds to 0.1.
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}

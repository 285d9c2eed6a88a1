package app.ads.internal;

import com.verizon.ads.VASAds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.ads.internal.utils.CollectionUtils;
import app.ads.internal.utils.JsonUtils;
import app.ads.internal.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides information related to a user's privacy preferences, such as consent for the collection
 * of personally identifying information (PII).
 *
 *
 * @see VASAds
 */
public final class DataPrivacy {

    /**
     * The extras sub-map is intended to contain optional key-value pairs.
     */
    public Map<String, Object> extras;

    /**
     * Indicates whether the user is authorizing collection, use, and sharing of
     * device location data.
     */
    public Boolean locationUserAuthorized;

    /**
     * Extras related to location specific privacy data.
     */
    public Map<String, Object> locationExtras;

    /**
     * Indicates if GDPR applies to the user.
     */
    public Boolean gdprScope;

    /**
     * A GDPR consent string provided by the user.
     */
    public String gdprConsent;

    /**
     *  Extras related to GDPR specific privacy data.
     */
    public Map<String, Object> gdprExtras;

    /**
     * Indicates whether the person would expect data usage to be covered by legitimate
     * interests based on context of the relationship or interaction with the SDK developer.
     */
    public Boolean gdprLegitimateInterest;

    /**
     * Indicates whether data processing is covered by a contract between the SDK developer
     * and the EU resident.
     */
    public Boolean gdprContractualAgreement;

    /**
     * A CCPA string.
     */
    public String ccpaPrivacy;

    /**
     * Extras related to CCPA specific privacy data.
     */
    public Map<String, Object> ccpaExtras;

    /**
     * Indicates whether the Children's Online Privacy Protection Act is applicable to the
     * user.
     */
    public Boolean coppaApplies;

    /**
     * Extras related to COPPA specific privacy data.
     */
    public Map<String, Object> coppaExtras;

    /**
     * Private constructor. Instances are to be constructed by the Builder.
     */
    private DataPrivacy() {

    }

    /**
     * Raw Map parameters are accepted unchecked. Each map is wrapped read-only, while Booleans and
     * strings are stored as given, with null meaning unset.
     */
    public DataPrivacy(Map extras, Boolean locationUserAuthorized, Map locationExtras, Boolean gdprScope, String gdprConsent, Boolean gdprLegitimateInterest,
                       Boolean gdprContractualAgreement, Map gdprExtras, String ccpaPrivacy,
                       Map ccpaExtras, Boolean coppaApplies, Map coppaExtras) {
        // unmodifiableCopy copies before wrapping, so later changes to the caller's map do not
        // show through this field.
        this.extras = unmodifiableCopy(extras);
        this.locationUserAuthorized = locationUserAuthorized;
        this.locationExtras = unmodifiableCopy(locationExtras);
        this.gdprScope = gdprScope;
        this.gdprConsent = gdprConsent;
        this.gdprLegitimateInterest = gdprLegitimateInterest;
        this.gdprContractualAgreement = gdprContractualAgreement;
        this.gdprExtras = unmodifiableCopy(gdprExtras);
        this.ccpaPrivacy = ccpaPrivacy;
        this.ccpaExtras = unmodifiableCopy(ccpaExtras);
        this.coppaApplies = coppaApplies;
        this.coppaExtras = unmodifiableCopy(coppaExtras);
    }

    /**
     * A builder for DataPrivacy instances.
     *
     */
    public static final class Builder {
        /**
         * The extras sub-map is intended to contain optional key-value pairs.
         */
        public Map<String, Object> extras;

        /**
         * Indicates whether the user is authorizing collection, use, and sharing of
         * device location data.
         */
        public Boolean locationUserAuthorized;

        /**
         * Extras related to location specific privacy data.
         */
        public Map<String, Object> locationExtras;

        /**
         * Indicates if GDPR applies to the user.
         */
        public Boolean gdprScope;

        /**
         * A GDPR consent string provided by the user.
         */
        public String gdprConsent;

        /**
         * Extras related to GDPR specific privacy data.
         */
        public Map<String, Object> gdprExtras;

        /**
         * Indicates whether the person would expect data usage to be covered by legitimate
         * interests based on context of the relationship or interaction with the SDK developer.
         */
        public Boolean gdprLegitimateInterest;

        /**
         * Indicates whether data processing is covered by a contract between the SDK developer
         * and the EU resident.
         */
        public Boolean gdprContractualAgreement;

        /**
         * A CCPA string.
         */
        public String ccpaPrivacy;

        /**
         * Extras related to CCPA specific privacy data.
         */
        public Map<String, Object> ccpaExtras;

        /**
         * Indicates whether the Children's Online Privacy Protection Act is applicable to the
         * user.
         */
        public Boolean coppaApplies;

        /**
         * Extras related to COPPA specific privacy data.
         */
        public Map<String, Object> coppaExtras;

        /**
         * Constructor
         */
        public Builder() {
            super();
        }

        /**
         * Each call makes a new instance from the builder's current fields. The maps are copied,
         * so mutating a builder map afterwards does not change what earlier instances see.
         */
        public DataPrivacy build() {

            return new DataPrivacy(
                    extras,
                    locationUserAuthorized,
                    locationExtras,
                    gdprScope,
                    gdprConsent,
                    gdprLegitimateInterest,
                    gdprContractualAgreement,
                    gdprExtras,
                    ccpaPrivacy,
                    ccpaExtras,
                    coppaApplies,
                    coppaExtras);
        }

        /**
         * Shallow copy: a new HashMap with the same keys and values. Null in gives null out.
         */
        public static <T> Map<String, T> copyOrNull(Map<String, T> map) {
            if (map == null) {
                return null;
            }
            return new HashMap<>(map);
        }

    }

    /**
     * @param sourceMap the source map
     * @param <T>       the value type
     * @return an unmodifiable map or null if the source map is null.
     */
    public static <T> Map<String, T> unmodifiableCopy(Map<String, T> sourceMap) {
        // Null stays null, so an unset map stays distinct from an empty one.
        if (sourceMap == null) {
            return null;
        }

        // A read-only view of a copy: put or remove through it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(new HashMap<>(sourceMap));
    }

    /**
     * Converts this {@link DataPrivacy} instance to a {@link JSONObject}.
     *
     * @return a {@link JSONObject}.
     * @throws JSONException if an error occurs.
     */
    public JSONObject toJson() throws JSONException {
        // Builds five sections in order: common, location, gdpr, ccpa, coppa. Each holds a "pub"
        // object with publisher values, and gdpr also carries an "sdk" object.
        JSONObject json = new JSONObject();

        JSONObject commonJson = new JSONObject();
        JSONObject commonPubJson = new JSONObject();
        // An "ext" key is only written when CollectionUtils reports the extras as non-empty.
        if (!CollectionUtils.isEmpty(this.extras)) {
            // org.json wraps map values when building the object, so nested maps and collections
            // become nested JSON.
            commonPubJson.put("ext", new JSONObject(this.extras));
        }
        JsonUtils.putObject(commonJson, "pub", commonPubJson);
        JsonUtils.putObject(json, "common", commonJson);


        JSONObject locationJson = new JSONObject();
        JSONObject locationPublisherJson = new JSONObject();
        // putOpt skips a null value, so an unset Boolean leaves the key out rather than writing
        // false.
        locationPublisherJson.putOpt("userAuthorized", this.locationUserAuthorized);
        if (!CollectionUtils.isEmpty(this.locationExtras)) {
            locationPublisherJson.put("ext", new JSONObject(this.locationExtras));
        }
        JsonUtils.putObject(locationJson, "pub", locationPublisherJson);
        JsonUtils.putObject(json, "location", locationJson);

        JSONObject gdprJson = new JSONObject();
        JSONObject gdprSdkJson = new JSONObject();
        // Written apart from the publisher's inScope under "pub". A null result is dropped by
        // putOpt.
        gdprSdkJson.putOpt("ipInScope", VASAds.c());
        JsonUtils.putObject(gdprJson, "sdk", gdprSdkJson);
        JSONObject gdprPubJson = new JSONObject();
        gdprPubJson.putOpt("inScope", this.gdprScope);
        // Only a consent string that StringUtils reports as non-empty is written.
        if (!StringUtils.isEmpty(this.gdprConsent)) {
            gdprPubJson.put("consent", this.gdprConsent);
        }
        gdprPubJson.putOpt("legitimateInterest", this.gdprLegitimateInterest);
        gdprPubJson.putOpt("contractualAgreement", this.gdprContractualAgreement);
        if (!CollectionUtils.isEmpty(this.gdprExtras)) {
            gdprPubJson.put("ext", new JSONObject(this.gdprExtras));
        }
        JsonUtils.putObject(gdprJson, "pub", gdprPubJson);
        JsonUtils.putObject(json, "gdpr", gdprJson);

        JSONObject ccpaJson = new JSONObject();
        JSONObject ccpaPubJson = new JSONObject();
        // Same rule as consent: the privacy string is written only when non-empty.
        if (!StringUtils.isEmpty(this.ccpaPrivacy)) {
            ccpaPubJson.put("privacy", this.ccpaPrivacy);
        }
        if (!CollectionUtils.isEmpty(this.ccpaExtras)) {
            ccpaPubJson.put("ext", new JSONObject(this.ccpaExtras));
        }
        JsonUtils.putObject(ccpaJson, "pub", ccpaPubJson);
        JsonUtils.putObject(json, "ccpa", ccpaJson);

        JSONObject coppaJson = new JSONObject();
        JSONObject coppaPubJson = new JSONObject();
        coppaPubJson.putOpt("applies", this.coppaApplies);
        if (!CollectionUtils.isEmpty(this.coppaExtras)) {
            coppaPubJson.put("ext", new JSONObject(this.coppaExtras));
        }
        JsonUtils.putObject(coppaJson, "pub", coppaPubJson);
        JsonUtils.putObject(json, "coppa", coppaJson);

        return json;
    }

    @Override
    public String toString() {
        // Prints every field in full, including the consent string and extras maps. Null fields
        // print as "null".
        return String.format(
                "DataPrivacy{" +
                        "extras: %s, " +
                        "locationUserAuthorized: %s, " +
                        "locationExtras: %s, " +
                        "gdprScope: %s, " +
                        "gdprConsent: %s, " +
                        "gdprLegitimateInterest: %s, " +
                        "gdprContractualAgreement: %s, " +
                        "gdprExtras: %s," +
                        "ccpaPrivacy: %s, " +
                        "ccpaExtras: %s, " +
                        "coppaApplies: %s, " +
                        "coppaExtras: %s" +
                        "}",
                extras,
                locationUserAuthorized,
                locationExtras,
                gdprScope,
                gdprConsent,
                gdprLegitimateInterest,
                gdprContractualAgreement,
                gdprExtras,
                ccpaPrivacy,
                ccpaExtras,
                coppaApplies,
                coppaExtras);
    }
}

/*
 * Maps the wifi encryption strings carried by an intent to NetworkType constants.
 */
package cn.bertsir.zbar.wifi;

/**
 * An enumeration of known Wifi encryption types.
 */
public enum NetworkType {
    WEP,
    WPA,
    NO_PASSWORD,
    WPA2_EAP;

    /**
     * A null value gives NO_PASSWORD, and both "WPA" and "WPA2" give WPA. Matching is
     * case-sensitive, so "wpa" or any unknown value throws an IllegalArgumentException carrying
     * the input.
     */
    public static NetworkType forIntentValue(final String valueString) {
        if (valueString == null) {
            return NO_PASSWORD;
        }

        switch (valueString) {
            case "WPA":
            case "WPA2":
                return WPA;
            case "WPA2-EAP":
                return WPA2_EAP;
            case "WEP":
                return WEP;
            case "nopass":
                return NO_PASSWORD;
            default:
                throw new IllegalArgumentException(valueString);
        }
    }
}

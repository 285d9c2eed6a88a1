package qrcode.reader.utils;

import android.content.Context;

import app.scan.util.PreferenceUtils;

/**
 * String settings of the scanner kept in the default shared preferences: the scan-area size per
 * orientation ("halfWidth halfHeight") and the chosen camera id.
 */
public enum StringPreference {
    SCAN_AREA_SIZE_PORTRAIT("scan_area_size_portrait"),
    SCAN_AREA_SIZE_LANDSCAPE("scan_area_size_landscape"),
    CAMERA_ID("camera_id");

    private final String key;

    StringPreference(String key) {
        this.key = key;
    }

    public String getValue(Context context, String defaultValue) {
        return PreferenceUtils.getPreferences(context).getString(key, defaultValue);
    }

    public void setValue(Context context, String value) {
        PreferenceUtils.getPreferences(context).edit().putString(key, value).apply();
    }
}

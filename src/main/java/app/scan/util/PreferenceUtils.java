/*
 * Lazily caches the default SharedPreferences in a static field; the context of the first call
 * decides it and later contexts are ignored.
 */
package app.scan.util;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }
}

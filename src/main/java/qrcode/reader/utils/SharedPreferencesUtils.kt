package qrcode.reader.utils

import android.content.Context
import android.content.SharedPreferences

import app.util.TypeUtilsKt

object SharedPreferencesUtils {

    abstract class Delegates {

        abstract val preferencesName: String

        val preferences: SharedPreferences get() =
            // Looked up from the current application context on each access (the platform caches
            // one instance per name), so a new application, as in each Robolectric test, is seen.
            TypeUtilsKt.getAppContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    }

}

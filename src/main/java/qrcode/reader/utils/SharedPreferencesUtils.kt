package qrcode.reader.utils

import android.content.Context
import android.content.SharedPreferences

import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

object SharedPreferencesUtils {

    abstract class Delegates {

        abstract val preferencesName: String

        val preferences: SharedPreferences by lazy {
            // Opened on first access, so preferencesName must be valid by then; later changes to
            // it are never seen.
            TypeUtilsKt.O().getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        }

    }

}

package common.utils.ext.res

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.util.TypeUtilsKt

/** A colour of the app's resources, read through the application context. */
fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(TypeUtilsKt.getAppContext(), id)

package common.utils.ext.res

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

/** A colour of the app's resources, read through the application context. */
fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(TypeUtilsKt.O(), id)

// JVM package outside kotlin.*, as in TypeUtils.kt
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("TypeUtilsFactory")
@file:JvmPackageName("app.typeutil")

package kotlin.reflect.jvm.internal.impl.types.typeUtil

import android.content.Context
import qrcode.reader.base.WalkieApplication
import qrcode.reader.viewmodels.ViewModelFactory

/**
 * The factory for the app's view models, built on the application's shared repository.
 */
fun Y(context: Context): ViewModelFactory {
    val app = context.applicationContext as WalkieApplication
    return ViewModelFactory(app, app.getStorage())
}

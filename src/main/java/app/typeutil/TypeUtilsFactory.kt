@file:JvmName("TypeUtilsFactory")

package app.typeutil

import android.content.Context
import qrcode.reader.base.WalkieApplication
import qrcode.reader.viewmodels.ViewModelFactory

/**
 * The factory for the app's view models, built on the application's shared repository.
 */
fun provideViewModelFactory(context: Context): ViewModelFactory {
    val app = context.applicationContext as WalkieApplication
    return ViewModelFactory(app, app.getStorage())
}

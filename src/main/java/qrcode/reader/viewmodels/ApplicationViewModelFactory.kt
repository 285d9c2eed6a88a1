/*
 * Builds this app's view models by class. Each one gets the application, and those that need data
 * also get the shared ProductRepository. A class that matches none of the branches throws
 * IllegalArgumentException.
 */
package qrcode.reader.viewmodels

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.repository.ProductRepository

class ApplicationViewModelFactory(private val application: Application, private val walkieRepository: ProductRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when the listed class is the requested class or one of its
        // subclasses, and the first match wins. A request for plain ViewModel would therefore get
        // an InterstitialAdViewModel, and the unchecked cast to T holds because the chosen
        // instance is always a subtype of modelClass.
        return when {
            modelClass.isAssignableFrom(InterstitialAdViewModel::class.java) -> InterstitialAdViewModel(application)
            modelClass.isAssignableFrom(CustomQRCodeViewModel::class.java) -> CustomQRCodeViewModel(application, walkieRepository)
            modelClass.isAssignableFrom(CreateViewModel::class.java) -> CreateViewModel(application, walkieRepository)
            modelClass.isAssignableFrom(AdViewModel::class.java) -> AdViewModel(application)
            modelClass.isAssignableFrom(BillingViewModel::class.java) -> BillingViewModel(application, walkieRepository)
            modelClass.isAssignableFrom(MainViewModel::class.java) -> MainViewModel(application, walkieRepository)
            modelClass.isAssignableFrom(OpenFoodFactsViewModel::class.java) -> OpenFoodFactsViewModel(application, walkieRepository)
            else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.simpleName)
        } as T
    }

}

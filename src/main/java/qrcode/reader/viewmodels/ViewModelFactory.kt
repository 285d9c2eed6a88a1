/*
 * Builds the app's view models for ViewModelProvider, passing the Application to each and the
 * shared ProductRepository to those whose constructors take it; an unknown class throws
 * IllegalArgumentException.
 */
package qrcode.reader.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.ProductRepository

class ViewModelFactory(
    private val application: Application,
    private val walkieRepository: ProductRepository
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast holds because each branch builds the class it tested, and isAssignableFrom confirms
     * that class is a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried in order; since isAssignableFrom also matches supertypes, asking for
        // a shared supertype returns the first listed match, MainViewModel.
        return  when {
            modelClass.isAssignableFrom(MainViewModel::class.java) -> MainViewModel(application,walkieRepository)
            modelClass.isAssignableFrom(CreateViewModel::class.java) -> CreateViewModel(application,walkieRepository)
            modelClass.isAssignableFrom(BillingViewModel::class.java) -> BillingViewModel(application,walkieRepository)
            modelClass.isAssignableFrom(InterstitialAdViewModel::class.java) -> InterstitialAdViewModel(application)
            modelClass.isAssignableFrom(CustomQRCodeViewModel::class.java) -> CustomQRCodeViewModel(application,walkieRepository)
            modelClass.isAssignableFrom(OpenFoodFactsViewModel::class.java) -> OpenFoodFactsViewModel(application,walkieRepository)
            modelClass.isAssignableFrom(AdViewModel::class.java) -> AdViewModel(application)
            else -> throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
        }
         as T
    }
}

package qrcode.reader.viewmodels

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

import qrcode.reader.base.WalkieApplication

// Prefers the application-scoped store and factory, falling back to the owner's own ones
// A factoryProducer given by the caller replaces the application's factory.
inline fun <reified VM : ViewModel> ComponentActivity.applicationViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // Read once, on first use: an activity's delegates are created before it is attached.
    val app by lazy { application as? WalkieApplication }
    val factoryPromise = factoryProducer ?: {
        app?.getFactory() ?: defaultViewModelProviderFactory
    }
    // Without a WalkieApplication the instance is scoped to this activity rather than shared.
    return ViewModelLazy(VM::class, { app?.viewModelStore ?: viewModelStore }, factoryPromise)
}

inline fun <reified VM : ViewModel> Fragment.applicationViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // Read once, on first use: before the fragment is attached its activity is null.
    val app by lazy { activity?.application as? WalkieApplication }
    val factoryPromise = factoryProducer ?: {
        app?.getFactory() ?: defaultViewModelProviderFactory
    }
    return ViewModelLazy(VM::class, { app?.viewModelStore ?: viewModelStore }, factoryPromise)
}

inline fun <reified VM : ViewModel> WalkieApplication.viewModels(): Lazy<VM> {
    val factoryPromise = {
        getFactory()
    }
    return ViewModelLazy(VM::class, { viewModelStore }, factoryPromise)
}

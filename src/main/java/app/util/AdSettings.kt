package app.util

/**
 * Switches for the app's ad placements; a switched-off placement requests no ads.
 */
object AdSettings {
    // The native ad on result pages (AdViewModel.loadNativeAd)
    @JvmStatic
    var playerNativeAdDisable: Boolean = false
}

package app.core.config

/**
 * Ad unit ids. inter_2 is the interstitial shown on result pages (InterstitialAdViewModel).
 */
object ConstantUtils {
    const val inter_2 = "ca-app-pub-0000000000000000/0000000000"
}

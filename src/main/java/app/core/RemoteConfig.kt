package app.core

import app.analytics.RemoteConfigFetchListener
import app.analytics.RemoteConfigHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import qrcode.reader.ConfigSettingsInit

/**
 * Sets up remote config at app start (WalkieApplication): fetch interval, the app's own defaults,
 * then fetch-and-activate; RemoteConfigFetchListener stores the first open's groupings.
 */
object RemoteConfig {

    // The values the app runs with until a fetched config says otherwise.
    val defaults: Map<String, Any> = mapOf(
        "ads_enable" to true,
        "multi_decoder_enable" to true,
        "result_view_style" to "A",
        "result_inter_ad_config" to "{\"protectionTimes\":1,\"protectionEffect\":\"adFree\"}",
        "result_view_native_ad_enable" to false,
        "iap_rate_interval_hours" to 24L,
        "dns_config" to "{}"
    )

    @JvmStatic
    fun init() {
        val remoteConfig = RemoteConfigHelper.remoteConfig
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().apply(ConfigSettingsInit).build())
        remoteConfig.setDefaultsAsync(defaults)
        remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigFetchListener.instance)
    }
}

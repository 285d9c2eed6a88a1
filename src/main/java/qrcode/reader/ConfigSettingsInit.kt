/*
 * Sets the Remote Config minimum fetch interval to 3600 seconds, which is one hour.
 */
package qrcode.reader

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

val ConfigSettingsInit: FirebaseRemoteConfigSettings.Builder.() -> Unit = {
    minimumFetchIntervalInSeconds = 3600L
}

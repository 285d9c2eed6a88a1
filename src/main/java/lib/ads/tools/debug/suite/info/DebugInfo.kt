package lib.ads.tools.debug.suite.info

import android.content.Context
import android.os.Build

/**
 * The lines the debug screen shows about this install before it opens the mediation test suite:
 * package, app version, Android release and device.
 */
object DebugInfo {
    @JvmStatic
    fun getDebugInfo(context: Context): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        return "\npackage: ${context.packageName}" +
                "\nversion: $version" +
                "\nandroid: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})" +
                "\ndevice: ${Build.MANUFACTURER} ${Build.MODEL}"
    }
}

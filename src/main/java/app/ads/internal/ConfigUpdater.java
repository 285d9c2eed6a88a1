/*
 * Forwards an update request to the provider only when VASAds.g returns true for pluginId.
 * Otherwise it logs the skip at info level and reports a failure with error code 1 to the
 * listener, if one was given.
 */
package app.ads.internal;

import android.util.Log;

import com.verizon.ads.VASAds;

import app.ads.internal.config.PluginConfigProvider;

public final class ConfigUpdater {

    public static final String SOURCE_NAME = "t";
    public String pluginId;
    public ConfigurationProvider provider;

    public ConfigUpdater(String pluginId, ConfigurationProvider provider) {
        this.pluginId = pluginId;
        this.provider = provider;
    }

    /**
     * Both branches cast the provider to PluginConfigProvider, so any other ConfigurationProvider
     * implementation throws ClassCastException here.
     */
    public void update(ConfigurationProvider.UpdateListener listener) {
        boolean enabled = VASAds.g(pluginId);

        if (enabled) {
            ((PluginConfigProvider) provider).update(listener);
        } else {
            String message = String.format("Configuration Provider <%s> not updated because plugin with id <%s> is disabled.",
                    ((PluginConfigProvider) provider).getId(), pluginId);
            if (Logger.isLogLevelEnabled(Log.INFO)) {
                Log.i(ConfigUpdater.class.getSimpleName(), message);
            }
            if (listener != null) {
                listener.onFailure(provider, new ErrorInfo(SOURCE_NAME, message, 1));
            }
        }
    }
}

/*
 * Calls VASAds.m(5000, true) only for config entries whose namespace is the core ads namespace and
 * whose key is one of the two keys below.
 */
package app.ads.internal;

import app.ads.internal.config.ConfigListener;

import com.verizon.ads.VASAds;

public final class ConsentConfigListener extends ConfigListener {

    @Override
    public void handleConfig(String namespace, Object configEntry) {
        // The argument must be a ConfigUpdate.ConfigEntry, or this cast throws ClassCastException.
        ConfigUpdate.ConfigEntry entry = (ConfigUpdate.ConfigEntry) configEntry;
        Logger logger = VASAds.a;
        if ("com.verizon.ads.core".equals(entry.namespace) &&
                ("geoIpCheckUrl".equals(entry.key) || "locationRequiresConsentTtl".equals(entry.key))) {
            VASAds.m(5000, true);
        }
    }
}

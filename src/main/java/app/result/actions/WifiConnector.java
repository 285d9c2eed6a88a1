/*
 * Builds a WifiConfiguration from a scanned WifiParsedResult and asks WifiManager to add and join
 * it, turning Wi-Fi on first if it is off. The encryption string picks one of three setups: WPA or
 * SAE with a pre-shared key, WEP with a key in slot 0, or an open network.
 */
package app.result.actions;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the Wi-Fi network of a scanned code. Used below Android 10; from 10 on the result screens
 * copy the password and open the system Wi-Fi settings instead.
 */
public final class WifiConnector
{
    private final Activity activity;
    private final WifiParsedResult wifi;

    public WifiConnector(Activity activity, WifiParsedResult wifi)
    {
        this.activity = activity;
        this.wifi = wifi;
    }

    /** Action 0 connects; other indices do nothing. */
    @SuppressWarnings("deprecation")
    public void connect(int index)
    {
        // Action 0 only; a null or empty SSID also returns early, before Wi-Fi is touched.
        if (index != 0 || wifi.getSsid() == null || wifi.getSsid().isEmpty())
        {
            return;
        }
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null)
        {
            return;
        }
        if (!manager.isWifiEnabled())
        {
            manager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(wifi.getSsid());
        config.hiddenSSID = wifi.isHidden();
        // Upper-cased so "wpa2" and "WPA2" both take the WPA branch; a null encryption becomes ""
        // and falls through to the open network.
        String type = wifi.getNetworkEncryption() == null ? "" : wifi.getNetworkEncryption().toUpperCase();
        String password = wifi.getPassword();
        if (type.startsWith("WPA") || type.equals("SAE"))
        {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        else if (type.equals("WEP"))
        {
            // A password of ten hex digits such as 0123456789 is bound as is; anything else, e.g.
            // secret, is wrapped in double quotes.
            config.wepKeys[0] = isHexWepKey(password) ? password : quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        }
        else
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // addNetwork returns -1 on failure, in which case nothing is enabled; true as the second
        // argument of enableNetwork disables the other configured networks.
        int networkId = manager.addNetwork(config);
        if (networkId >= 0)
        {
            manager.enableNetwork(networkId, true);
            manager.reconnect();
        }
    }

    private static String quoted(String value)
    {
        return value == null ? null : "\"" + value + "\"";
    }

    private static boolean isHexWepKey(String value)
    {
        if (value == null)
        {
            return false;
        }
        int length = value.length();
        return (length == 10 || length == 26 || length == 58) && value.matches("[0-9A-Fa-f]+");
    }
}

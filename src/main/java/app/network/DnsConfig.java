/*
 * Holds the base URL of Google's public DNS service as a constant.
 */
package app.network;

public final class DnsConfig {
    public static final DnsConfig instance = new DnsConfig();
    public static final String baseUrl = "https://dns.google.com/";

    private DnsConfig() {
    }
}

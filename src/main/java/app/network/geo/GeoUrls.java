/*
 * Holds the base URL of the ip-api.com service as a constant.
 */
package app.network.geo;

public final class GeoUrls {
    public static final GeoUrls instance = new GeoUrls();
    public static final String baseUrl = "http://ip-api.com/";

    private GeoUrls() {
    }
}

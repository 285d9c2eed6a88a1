/*
 * Memberless interface that holds only a nested singleton Default class.
 */
package app.network.geo;

public interface GeoApi {
    final class Default {
        public static final GeoApi.Default instance = new GeoApi.Default();

        private Default() {
        }
    }
}

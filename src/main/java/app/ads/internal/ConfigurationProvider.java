package app.ads.internal;

/**
 * The base interface that provides configuration down to {@link Plugin}s.
 */
public interface ConfigurationProvider {

    /**
     * A listener for configuration update events
     */
    interface UpdateListener {
        /**
         * Notification that providing/updating the configuration has failed.
         *
         * @param configurationProvider the {@link ConfigurationProvider} reporting a failed update.
         * @param errorInfo             the {@link ErrorInfo} that describes the failure.
         */
        void onFailure(ConfigurationProvider configurationProvider, ErrorInfo errorInfo);
    }
}

/*
 * Holds the live and development API base URLs as constants; the private constructor leaves only
 * the shared instance.
 */
package app.network;

public final class ApiUrls {
    public static final ApiUrls instance = new ApiUrls();
    public static final String devBaseUrl = "https://dev.api.service.example/";
    public static final String baseUrl = "https://api.service.example/";

    private ApiUrls() {
    }
}

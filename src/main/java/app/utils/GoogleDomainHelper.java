/*
 * Maps the country of the current resource locale to a Google domain suffix. It keeps one table
 * for map links and a smaller one for product search, and getDomain is told which table to use. A
 * country missing from the chosen table, or a missing locale, gets "com".
 */
package app.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the Google domain suffix for the user's country (e.g. "co.uk" in the UK), so maps and
 * product searches open on the local site. Countries not listed get "com".
 */
public final class GoogleDomainHelper
{
    private static final String DEFAULT_DOMAIN = "com";

    /**
     * Keys are upper-case two-letter country codes, the form Locale.getCountry returns.
     */
    public static final Map<String, String> MAPS_DOMAINS = new HashMap<>();
    public static final Map<String, String> PRODUCT_DOMAINS = new HashMap<>();

    static
    {
        MAPS_DOMAINS.put("AU", "com.au");
        MAPS_DOMAINS.put("BR", "com.br");
        MAPS_DOMAINS.put("CA", "ca");
        MAPS_DOMAINS.put("CN", "cn");
        MAPS_DOMAINS.put("DE", "de");
        MAPS_DOMAINS.put("ES", "es");
        MAPS_DOMAINS.put("FR", "fr");
        MAPS_DOMAINS.put("GB", "co.uk");
        MAPS_DOMAINS.put("IN", "co.in");
        MAPS_DOMAINS.put("IT", "it");
        MAPS_DOMAINS.put("JP", "co.jp");
        MAPS_DOMAINS.put("KR", "co.kr");
        MAPS_DOMAINS.put("MX", "com.mx");
        MAPS_DOMAINS.put("NL", "nl");
        MAPS_DOMAINS.put("RU", "ru");
        MAPS_DOMAINS.put("TW", "com.tw");

        // Product search has fewer countries than maps. For example, "BR" gives "com.br" from the
        // maps table but "com" from this one.
        PRODUCT_DOMAINS.put("AU", "com.au");
        PRODUCT_DOMAINS.put("DE", "de");
        PRODUCT_DOMAINS.put("FR", "fr");
        PRODUCT_DOMAINS.put("GB", "co.uk");
        PRODUCT_DOMAINS.put("IT", "it");
        PRODUCT_DOMAINS.put("JP", "co.jp");
        PRODUCT_DOMAINS.put("NL", "nl");
    }

    private GoogleDomainHelper()
    {
    }

    public static String getDomain(Map<String, String> domains, Context context)
    {
        // Reads the locale of the context's resource configuration, not the JVM default locale.
        Locale locale = context.getResources().getConfiguration().locale;
        // For example, an en_GB locale looks up "GB" and gets "co.uk", while en_US finds no entry
        // and falls back to "com".
        String domain = locale == null ? null : domains.get(locale.getCountry());
        return domain == null ? DEFAULT_DOMAIN : domain;
    }
}

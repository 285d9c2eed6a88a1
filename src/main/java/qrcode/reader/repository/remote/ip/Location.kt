/*
 * Holds one geolocation lookup result decoded from a JSON object, with each property bound to a
 * JSON key by its @Json name, so the "as" key lands in address. All properties are mutable and
 * nullable; lat and lon default to 0.0 and the rest to null, so a key missing from the input keeps
 * that default.
 */
package qrcode.reader.repository.remote.ip

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class Location(

        @Json(name = "as")
        var address: String? = null,

        @Json(name = "city")
        var city: String? = null,

        @Json(name = "country")
        var country: String? = null,

        @Json(name = "countryCode")
        var countryCode: String? = null,

        @Json(name = "isp")
        var isp: String? = null,

        @Json(name = "lat")
        var lat: Double? = 0.0,

        @Json(name = "lon")
        var lon: Double? = 0.0,

        @Json(name = "org")
        var org: String? = null,

        @Json(name = "query")
        var query: String? = null,

        @Json(name = "region")
        var region: String? = null,

        @Json(name = "regionName")
        var regionName: String? = null,

        @Json(name = "status")
        var status: String? = null,

        @Json(name = "timezone")
        var timezone: String? = null,

        @Json(name = "zip")
        var zip: String? = null,

        @Json(name = "timestamp")
        var timestamp: Long? = null

) {
    /**
     * Prints only the place and coordinate fields; Locale.ENGLISH keeps the decimal separator a
     * dot, and %f gives six decimals, so a lat of 1.5 prints as 1.500000 and a null lat prints as
     * null.
     */
    override fun toString(): String {
        return String.format(Locale.ENGLISH, "city=%s;country=%s;countryCode=%s;lat=%f;lon=%f;region=%s;regionName=%s;timezone=%s", city, country, countryCode, lat, lon, region, regionName, timezone)
    }
}

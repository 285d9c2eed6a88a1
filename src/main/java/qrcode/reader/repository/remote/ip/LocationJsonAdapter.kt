/*
 * Converts JSON objects to Location and back for Moshi. fromJson matches each key against a fixed
 * list of names, keeps each value in a local variable and clears one bit of a mask for each key it
 * finds. It then builds the Location through the data class's defaults constructor, which uses the
 * declared default for every field whose bit is still set. That constructor is looked up by
 * reflection once and then cached. toJson writes the same fifteen keys in the same order and
 * passes null values to the nullable adapters.
 */
package qrcode.reader.repository.remote.ip

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {
    /**
     * selectName returns an index into this list, so the order here must match the when branches
     * and bit masks in fromJson: index 5 is "lat" and clears bit 5. Reordering the list without
     * renumbering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("as", "city", "country",
            "countryCode", "isp", "lat", "lon", "org", "query", "region", "regionName", "status",
            "timezone", "zip", "timestamp")

    /**
     * One adapter serves every String? property; the last argument only names a field for Moshi's
     * messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "address")

    /**
     * javaObjectType asks for the boxed Double, so a JSON null decodes to null rather than being
     * rejected as it would be for a primitive.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "timestamp")

    /**
     * Volatile makes a constructor cached by one thread visible to the others; if two first calls
     * race, each looks up the same constructor, and either result serves.
     */
    @Volatile
    private var constructorRef: Constructor<Location>? = null
    override fun fromJson(reader: JsonReader): Location {
        var address: String? = null
        var city: String? = null
        var country: String? = null
        var countryCode: String? = null
        var isp: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var org: String? = null
        var query: String? = null
        var region: String? = null
        var regionName: String? = null
        var status: String? = null
        var timezone: String? = null
        var zip: String? = null
        var timestamp: Long? = null
        // All 32 bits start set, and bit i means constructor parameter i takes its default.
        // Reading only "lat" gives -1 and 0xffffffdf, which clears bit 5 (value 32), so lat gets
        // the parsed value and every other field keeps its default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    address = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    city = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    country = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    countryCode = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    isp = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    lat = this.nullableDoubleAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so "lat": null yields
                    // lat == null; if the key is absent, the bit stays set and lat keeps its
                    // default of 0.0.
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    lon = this.nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    org = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    query = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    region = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    regionName = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    status = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    timezone = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    zip = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    timestamp = this.nullableLongAdapter.fromJson(reader)
                    // If a key appears twice, the later value overwrites the local and the mask
                    // does not change.
                    mask = mask and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // The parameter types must match Location's fields in declaration order, followed by
            // the Int mask and the marker type, which is how the synthetic defaults constructor is
            // told apart from the normal one.
            localConstructor = Location::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Double::class.javaObjectType, Double::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }

        // Locals whose bit is still set are passed in but ignored in favour of their defaults; for
        // an empty object {}, the mask stays -1, so lat and lon become 0.0 and every other field
        // null.
        return localConstructor!!.newInstance(address, city, country, countryCode, isp, lat, lon, org, query, region, regionName, status, timezone, zip, timestamp, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Location?) {
        if (value == null) {
            // This adapter never writes a null Location itself; nullSafe() wraps it to handle
            // null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("as")
        this.nullableStringAdapter.toJson(writer, value.address)
        writer.name("city")
        this.nullableStringAdapter.toJson(writer, value.city)
        writer.name("country")
        this.nullableStringAdapter.toJson(writer, value.country)
        writer.name("countryCode")
        this.nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("isp")
        this.nullableStringAdapter.toJson(writer, value.isp)
        writer.name("lat")
        this.nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lon")
        this.nullableDoubleAdapter.toJson(writer, value.lon)
        writer.name("org")
        this.nullableStringAdapter.toJson(writer, value.org)
        writer.name("query")
        this.nullableStringAdapter.toJson(writer, value.query)
        writer.name("region")
        this.nullableStringAdapter.toJson(writer, value.region)
        writer.name("regionName")
        this.nullableStringAdapter.toJson(writer, value.regionName)
        writer.name("status")
        this.nullableStringAdapter.toJson(writer, value.status)
        writer.name("timezone")
        this.nullableStringAdapter.toJson(writer, value.timezone)
        writer.name("zip")
        this.nullableStringAdapter.toJson(writer, value.zip)
        writer.name("timestamp")
        this.nullableLongAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Location)"
    }
}

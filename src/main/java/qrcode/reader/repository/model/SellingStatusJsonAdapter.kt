/*
 * Converts between SellingStatus and a JSON object with "currentPrice" and "convertedCurrentPrice"
 * lists. fromJson reads the object key by key, delegating both values to one shared list adapter,
 * and tracks which keys appeared in a bit mask. The object is then created through the class's
 * default-argument constructor, looked up once by reflection and kept for reuse. toJson writes the
 * two keys back in the same order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SellingStatusJsonAdapter(moshi: Moshi) : JsonAdapter<SellingStatus>() {
    /**
     * Indices returned by selectName follow this order, so 0 must stay "currentPrice" and 1
     * "convertedCurrentPrice" to match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("currentPrice",
            "convertedCurrentPrice")

    /**
     * Both fields have the same List<PriceBean> type, so this single adapter serves both keys.
     */
    private val nullableListOfPriceBeanAdapter: JsonAdapter<List<PriceBean>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PriceBean::class.java),
                    emptySet(), "currentPrice")

    /**
     * Cached after the first lookup; volatile so the stored reference is visible across threads,
     * and concurrent first calls merely repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SellingStatus>? = null

    override fun fromJson(reader: JsonReader): SellingStatus {
        var currentPrice: List<PriceBean>? = null
        var convertedCurrentPrice: List<PriceBean>? = null
        // Starts with every bit set, meaning use the default; bit 0 is cleared when currentPrice
        // is read and bit 1 when convertedCurrentPrice is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys, where selectName gives -1, are skipped name and value alike; a
            // duplicate key replaces the value read before it.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    currentPrice = nullableListOfPriceBeanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    convertedCurrentPrice = nullableListOfPriceBeanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The signature is the two list fields, the int mask and Kotlin's default-constructor
            // marker, which is supplied as null.
            localConstructor = SellingStatus::class.java.getDeclaredConstructor(List::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Example: input with only "convertedCurrentPrice" yields mask0 0xfffffffe... wait, it
        // clears bit 1, giving 0xfffffffd, so currentPrice keeps bit 0 set and takes its default
        // null.
        return localConstructor!!.newInstance(
                currentPrice,
                convertedCurrentPrice,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value: SellingStatus?) {
        // Writing a null SellingStatus throws instead of emitting JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("currentPrice")
        nullableListOfPriceBeanAdapter.toJson(writer, value.currentPrice)
        writer.name("convertedCurrentPrice")
        nullableListOfPriceBeanAdapter.toJson(writer, value.convertedCurrentPrice)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SellingStatus").append(')')
    }
}

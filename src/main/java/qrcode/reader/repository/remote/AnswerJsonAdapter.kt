/*
 * Converts between Answer records and JSON objects keyed "name", "type", "TTL" and "data".
 * fromJson walks the object's keys, parses each value with one of two adapters, a string adapter
 * for name and data and an int adapter for type and TTL, and marks each key it saw in a bit mask.
 * It then builds the Answer through the data class's default-argument constructor, which it finds
 * by reflection once and caches. toJson writes all four keys back in that order.
 */
package qrcode.reader.repository.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class AnswerJsonAdapter(moshi: Moshi) : JsonAdapter<Answer>() {
    /**
     * Each name's index is what selectName returns, so this order must match the branches 0 to 3
     * in fromJson; note the JSON key is "TTL" while the property is ttl.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "TTL", "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "type")

    /**
     * Set on the first fromJson call and reused after; volatile so threads see the stored
     * constructor, and a race only causes a repeated identical lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Answer>? = null

    override fun fromJson(reader: JsonReader): Answer {
        var name: String? = null
        var type: Int? = null
        var ttl: Int? = null
        var data: String? = null
        // Bits 0 to 3 stand for name, type, ttl and data; a set bit tells the constructor to use
        // that parameter's default, and each key read clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values, and if a key repeats, the later value
            // wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    type = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    ttl = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Parameter types must match the four properties in declaration order, followed by the
            // int mask and Kotlin's default-constructor marker, passed as null.
            localConstructor = Answer::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Example: input with only "name" and "data" clears bits 0 and 3, leaving mask0
        // 0xfffffff6, so type and ttl keep their set bits and get their defaults of null.
        return localConstructor!!.newInstance(
                name,
                type,
                ttl,
                data,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value: Answer?) {
        // A null Answer throws here; writing JSON null instead requires wrapping this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("type")
        nullableIntAdapter.toJson(writer, value.type)
        // The property ttl is written under the key "TTL", matching the name used when reading.
        writer.name("TTL")
        nullableIntAdapter.toJson(writer, value.ttl)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Answer").append(')')
    }
}

/*
 * Converts between SearchResult and a JSON object keyed "@count" and "item". fromJson walks the
 * object's keys, hands each value to a Moshi adapter built once in the constructor, and marks in a
 * bit mask which keys were present. It then builds the result through the class's default-argument
 * constructor, found by reflection and cached for later calls. toJson writes both keys back in a
 * fixed order.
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

class SearchResultJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("@count", "item")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    private val nullableListOfItemBeanAdapter: JsonAdapter<List<ItemBean>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ItemBean::class.java),
                    emptySet(), "item")

    /**
     * Filled on the first fromJson call; volatile so other threads see the cached value, and a
     * race between threads only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResult>? = null

    override fun fromJson(reader: JsonReader): SearchResult {
        var count: Int? = null
        var item: List<ItemBean>? = null
        // All bits set means every parameter takes its Kotlin default; reading a key clears its
        // bit, bit 0 for count and bit 1 for item.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options are dropped with their values instead of failing, and a repeated
            // key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    item = nullableListOfItemBeanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Kotlin's synthetic default-argument constructor takes the field values, then the int
            // mask, then a marker argument that is passed as null.
            localConstructor = SearchResult::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Example: input {"@count": 3} leaves mask0 at 0xfffffffe, so count receives 3 while item,
        // whose bit 1 is still set, receives its default null.
        return localConstructor!!.newInstance(
                count,
                item,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value: SearchResult?) {
        // A null SearchResult is rejected here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("@count")
        nullableIntAdapter.toJson(writer, value.count)
        writer.name("item")
        nullableListOfItemBeanAdapter.toJson(writer, value.item)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("SearchResult").append(')')
    }
}

/*
 * Reads and writes Pagemap, an object whose only known name is product, holding a list of
 * ProductData. The list goes through a parameterized List<ProductData> adapter, so each element is
 * handled by whatever adapter Moshi has for ProductData. fromJson records in a one-bit mask
 * whether product appeared. It passes that mask to the reflected default-arguments constructor,
 * cached in constructorRef after the first read.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class PagemapJsonAdapter(moshi: Moshi) : JsonAdapter<Pagemap>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "product")
    private val nullableListOfProductDataAdapter: JsonAdapter<List<ProductData>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ProductData::class.java), emptySet(), "product")

    @Volatile
    private var constructorRef: Constructor<Pagemap>? = null

    override fun fromJson(reader: JsonReader): Pagemap {
        // If product never appears, the mask stays -1 and the list keeps its default of null. If
        // it appears, even as JSON null, bit 0 is cleared (0xfffffffe) and the value read is used.
        var localMask = -1
        reader.beginObject()
        var product: List<ProductData>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    product = nullableListOfProductDataAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter is looked up as java.util.List, because that is how reflection sees the
        // Kotlin List type.
        val localConstructor = constructorRef ?:  Pagemap::class.java.getDeclaredConstructor(
                java.util.List::class.java, Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java
                ).also { constructorRef = it }

        return localConstructor.newInstance(product, localMask, null
        )
    }

    override fun toJson(writer: JsonWriter, value: Pagemap?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write " +
                    "nullable values.")
        }
        writer.beginObject()
        writer.name("product")
        nullableListOfProductDataAdapter.toJson(writer, value.product)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Pagemap)"
    }
}

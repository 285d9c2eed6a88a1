/*
 * Moshi adapter for Response<R> that reads the keys status, status_verbose and product and skips
 * unknown keys. The product adapter is built from types[0], so the adapter must be created with
 * the concrete type argument for R. As in IpResponseJsonAdapter, fromJson records the fields that
 * were supplied in mask0. It then builds the object through the cached synthetic constructor, so a
 * missing status or status_verbose falls back to 1 or to the empty string.
 */
package qrcode.reader.repository.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ResponseJsonAdapter<R>(
    moshi: Moshi,
    types: Array<out Type>,
) : JsonAdapter<Response<R>>() {

    private val options: JsonReader.Options = JsonReader.Options.of("status", "status_verbose", "product")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "status"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "status_verbose"
    )

    private val nullableRNullableAnyAdapter: JsonAdapter<R?> = moshi.adapter(
        types[0],
        emptySet(),
        "product"
    )

    @Volatile
    private var constructorRef: Constructor<Response<R>>? = null

    override fun fromJson(reader: JsonReader): Response<R> {
        // The 0 is only a placeholder: when status is absent, its bit stays set and the
        // constructor substitutes the default 1.
        var status: Int? = 0
        reader.beginObject()

        var statusVerbose: String? = null
        var product: R? = null
        // Bit 0 stands for status and bit 1 for status_verbose; product has no default, so its bit
        // is never cleared.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    status = intAdapter.fromJson(reader)
                    // An explicit JSON null for status fails here instead of falling back to the
                    // default.
                    if (status == null) throw Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0b111111111111111111111111111111110.toInt()
                }

                1 -> {
                    statusVerbose = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status_verbose", "status_verbose", reader)
                    mask0 = mask0 and 0b111111111111111111111111111111101.toInt()
                }

                2 -> {
                    product = nullableRNullableAnyAdapter.fromJson(reader)
                    // type param is nullable, no need to throw
                }
            }
        }

        reader.endObject()

        // R is erased to Any in the reflective signature, and the trailing Int parameter receives
        // the mask.
        val _constructor = constructorRef ?: (Response::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            String::class.java,
            Any::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ) as Constructor<Response<R>>).also { constructorRef = it }

        return _constructor.newInstance(status, statusVerbose, product, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Response<R>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All three keys are always written, in a fixed order.
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("status_verbose")
        stringAdapter.toJson(writer, value.status_verbose)
        writer.name("product")
        nullableRNullableAnyAdapter.toJson(writer, value.product)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Response)"
}

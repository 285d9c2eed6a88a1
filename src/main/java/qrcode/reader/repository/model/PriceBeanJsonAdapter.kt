/*
 * Converts PriceBean to and from a JSON object keyed "@currencyId" and "__value__", both handled
 * as nullable strings. fromJson records which keys appeared in a bitmask and builds the bean
 * through a cached reflective constructor, so keys that never appear fall back to the class
 * defaults. toJson writes both keys in a fixed order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PriceBeanJsonAdapter(moshi: Moshi) : JsonAdapter<PriceBean>() {
    /**
     * The order here sets the indices selectName returns: 0 for currencyId and 1 for value.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("@currencyId", "__value__")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "currencyId")

    @Volatile
    private var constructorRef: Constructor<PriceBean>? = null

    override fun fromJson(reader: JsonReader): PriceBean {
        var currencyId: String? = null
        var value: String? = null

        // Every bit starts set, which means the parameter uses its default; reading a key clears
        // that key's bit. A body with only "__value__" leaves the mask at 0xfffffffd, so
        // currencyId takes its default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so null is passed instead of the
                    // default.
                    currencyId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<PriceBean> = this.constructorRef ?:PriceBean::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(currencyId,value,mask,null)
    }

    override fun toJson(writer: JsonWriter, value: PriceBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("@currencyId")
        nullableStringAdapter.toJson(writer, value.currencyId)

        writer.name("__value__")
        nullableStringAdapter.toJson(writer, value.value)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PriceBean)"

}

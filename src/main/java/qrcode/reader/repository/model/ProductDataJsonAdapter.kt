/*
 * Reads and writes ProductData as a JSON object with the string keys image, price, name and
 * description. fromJson walks the object once. It stores each recognised value and clears that
 * key's bit in a mask, then passes the values and the mask to a reflectively found constructor,
 * which applies defaults for any bits still set. toJson writes all four keys in a fixed order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProductData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "image", "price",
        "name", "description"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "image")

    @Volatile
    private var constructorRef: Constructor<ProductData>? = null
    override fun fromJson(reader: JsonReader): ProductData {
        var image: String? = null
        var price: String? = null
        var name: String? = null
        var description: String? = null

        // Bit n stands for option n. For example, a body with only price and name ends at
        // 0xfffffff9, which leaves image and description on their defaults.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    price = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter types must match the declared constructor exactly: four String parameters,
        // the Int mask, then the marker class, which receives null.
        val localConstructor: Constructor<ProductData> = this.constructorRef ?:ProductData::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(image,price,name,description,mask,null)

    }

    override fun toJson(writer: JsonWriter, value: ProductData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("price")
        nullableStringAdapter.toJson(writer, value.price)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    override fun toString(): String {
       return "GeneratedJsonAdapter(ProductData)"
    }

}

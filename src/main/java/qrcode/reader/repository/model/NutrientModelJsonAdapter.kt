/*
 * Reads and writes NutrientModel JSON objects with the names level, weight and text. fromJson
 * matches each name against options, reads its value through one nullable string adapter and
 * clears that index's bit in a mask. It then calls NutrientModel's default-arguments constructor,
 * which is looked up once by reflection and kept in constructorRef. toJson writes the three
 * properties in the same order, rejecting a null model.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class NutrientModelJsonAdapter(moshi: Moshi) : JsonAdapter<NutrientModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "level", "weight", "text")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "level")

    @Volatile
    private var constructorRef: Constructor<NutrientModel>? = null

    override fun fromJson(reader: JsonReader): NutrientModel {
        // Bits 0, 1 and 2 stand for level, weight and text, and a set bit keeps the declared
        // default, which is null for all three. Example: {"weight":"100 g"} clears only bit 1,
        // giving 0xfffffffd.
        var localMask = -1
        reader.beginObject()
        var level: String? = null
        var weight: String? = null
        var text: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    // Unknown names and their values, nested ones included, are consumed without
                    // changing the mask.
                    reader.skipValue()
                    continue
                }
                0 -> {
                    level = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffe.toInt()
                }
                1 -> {
                    weight = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffd.toInt()
                }
                2 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor = constructorRef ?:
        NutrientModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        // Argument order matches the option indices, and the final null fills the
        // DefaultConstructorMarker slot.
        return localConstructor.newInstance(level, weight, text, localMask,
                 null
        )
    }

    override fun toJson(writer: JsonWriter, value: NutrientModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        nullableStringAdapter.toJson(writer, value.level)
        writer.name("weight")
        nullableStringAdapter.toJson(writer, value.weight)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(NutrientModel)"
    }
}

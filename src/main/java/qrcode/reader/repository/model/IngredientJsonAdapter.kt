/*
 * Maps Ingredient to and from a JSON object with keys "id", "percent" and "text", all read and
 * written through one shared nullable String adapter. fromJson tracks which keys appeared in mask0
 * and builds the result through Ingredient's default-arguments constructor. That constructor is
 * cached in constructorRef after its first reflective lookup. toJson writes the three keys in the
 * same order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * IngredientJsonAdapter
 * - qrcode.reader.repository.model.IngredientJsonAdapter
 *
 * - qrcode.reader
 */
class IngredientJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Ingredient>() {

  private val options: JsonReader.Options = JsonReader.Options.of(
      "id", "percent", "text")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = "GeneratedJsonAdapter(Ingredient)"

  @Volatile
  private var constructorRef: Constructor<Ingredient>? = null

  override fun fromJson(reader: JsonReader): Ingredient {
var id: String? = null
var percent: String? = null
var text: String? = null
// Bits 0, 1 and 2 stand for id, percent and text, and a set bit tells the constructor to use that
// parameter's default. For {"text":"salt"} only bit 2 is cleared, giving 0xfffffffb.
var mask0 = -1
reader.beginObject()
while (reader.hasNext()) {
  when (reader.selectName(options)) {
  0 -> {
    id = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffe.toInt())
  }
  1 -> {
    percent = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffd.toInt())
  }
  2 -> {
    text = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffb.toInt())
  }
  -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped together with their whole value, so extra fields in the input
          // are ignored rather than rejected.
          reader.skipValue()
        }
  }
}
reader.endObject()
return constructorRef.let {
      it ?: Ingredient::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    }.newInstance(
        id,
        percent,
        text,
      mask0,
      null)
  }

  override fun toJson(writer: JsonWriter, value: Ingredient?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("percent")
    nullableStringAdapter.toJson(writer, value.percent)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value.text)
    writer.endObject()
  }
}

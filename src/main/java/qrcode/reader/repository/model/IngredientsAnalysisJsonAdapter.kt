/*
 * Converts IngredientsAnalysis to and from a JSON object with keys "tag" and "color". It uses a
 * nullable String adapter for the first key and a boxed Int adapter for the second. fromJson
 * collects the values and a presence mask, then calls the class's default-arguments constructor
 * through reflection, caching it in constructorRef. toJson throws on a null object and otherwise
 * writes both keys.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * IngredientsAnalysisJsonAdapter
 * - qrcode.reader.repository.model.IngredientsAnalysisJsonAdapter
 *
 * - qrcode.reader
 */
class IngredientsAnalysisJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IngredientsAnalysis>() {

  private val options: JsonReader.Options = JsonReader.Options.of(
      "tag", "color")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tag")
  /**
   * Int::class.javaObjectType asks Moshi for java.lang.Integer, so a JSON null yields a null color
   * rather than a failure.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "color")

  override fun toString(): String = "GeneratedJsonAdapter(IngredientsAnalysis)"

  @Volatile
  private var constructorRef: Constructor<IngredientsAnalysis>? = null

  override fun fromJson(reader: JsonReader): IngredientsAnalysis {
var tag: String? = null
var color: Int? = null
var mask0 = -1
reader.beginObject()
while (reader.hasNext()) {
  when (reader.selectName(options)) {
  0 -> {
    tag = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffe.toInt())
  }
  1 -> {
    color = nullableIntAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffd.toInt())
  }
  -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
  }
}
reader.endObject()
return constructorRef.let {
      // The parameter list must match the constructor exactly: a boxed Integer for color, then the
      // int mask and the marker. Any mismatch makes getDeclaredConstructor throw
      // NoSuchMethodException.
      it ?: IngredientsAnalysis::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    }.newInstance(
        tag,
        color,
      mask0,
      null)
  }

  override fun toJson(writer: JsonWriter, value: IngredientsAnalysis?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    nullableStringAdapter.toJson(writer, value.tag)
    writer.name("color")
    nullableIntAdapter.toJson(writer, value.color)
    writer.endObject()
  }
}

/*
 * Reads and writes ResultInterAdConfig as a JSON object through Moshi. fromJson matches each name
 * against options and passes the value to the Int or String adapter. It builds the object only if
 * both keys appeared, and toJson always writes both keys in a fixed order.
 */
package qrcode.reader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResultInterAdConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ResultInterAdConfig>() {

  /**
   * The positions here are the indexes that selectName returns, so 0 means protectionTimes and 1
   * means protectionEffect.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("protectionTimes",
      "protectionEffect")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "protectionTimes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "protectionEffect")

  override fun fromJson(reader: JsonReader): ResultInterAdConfig? {
    var protectionTimes: Int? = null
    var protectionEffect: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws instead of leaving the variable unset, and a repeated key
        // overwrites the earlier value.
        0 -> protectionTimes = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("protectionTimes", "protectionTimes", reader)
        1 -> protectionEffect = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("protectionEffect", "protectionEffect", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object leaves its variable null, so construction throws
    // missingProperty. For example, {"protectionTimes": 3} fails on protectionEffect.
    return ResultInterAdConfig(protectionTimes ?: throw
        Util.missingProperty("protectionTimes", "protectionTimes", reader), protectionEffect ?:
    throw Util.missingProperty("protectionEffect", "protectionEffect", reader))
  }

  override fun toJson(writer: JsonWriter, value: ResultInterAdConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("protectionTimes")
    intAdapter.toJson(writer, value.protectionTimes)
    writer.name("protectionEffect")
    stringAdapter.toJson(writer, value.protectionEffect)
    writer.endObject()
  }

  /**
   * The 52 is only the builder's initial capacity.
   */
  override fun toString(): String = buildString (52) {
    append("GeneratedJsonAdapter(").append("ResultInterAdConfig").append(')')
  }
}

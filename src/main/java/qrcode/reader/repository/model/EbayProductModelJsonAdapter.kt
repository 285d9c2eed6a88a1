/*
 * Moshi adapter that reads and writes EbayProductModel as a JSON object with the single key
 * findItemsByKeywordsResponse and hands the list to an adapter for List<EbayResponse>. fromJson
 * reads the field and marks in a bit mask whether it was seen. It then builds the object through
 * the Kotlin synthetic default constructor, which is found by reflection and cached in
 * constructorRef. toJson always writes the key, even when the list is null.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

public class EbayProductModelJsonAdapter(moshi: Moshi) : JsonAdapter<EbayProductModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("findItemsByKeywordsResponse")

  private val nullableListOfEbayResponseAdapter: JsonAdapter<List<EbayResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EbayResponse::class.java),
      emptySet(), "findItemsByKeywordsResponse")

  @Volatile
  private var constructorRef: Constructor<EbayProductModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("EbayProductModel").append(')')
  }

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): EbayProductModel {
    var findItemsByKeywordsResponse: List<EbayResponse>? = null
    // A set bit tells the synthetic constructor to use that parameter's default; -1 marks every
    // parameter as missing until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          findItemsByKeywordsResponse = nullableListOfEbayResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped by name and value, so extra fields in the response do not
          // stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var localConstructor: Constructor<EbayProductModel>? = constructorRef
    // The lookup runs at most once per thread that sees null, and @Volatile makes the cached
    // constructor visible to other threads.
    if (localConstructor == null) {
      localConstructor = EbayProductModel::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructor
    }
    return localConstructor!!.newInstance(
          findItemsByKeywordsResponse,
          mask0,
          null
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: EbayProductModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("findItemsByKeywordsResponse")
    nullableListOfEbayResponseAdapter.toJson(writer, value.findItemsByKeywordsResponse)
    writer.endObject()
  }
}

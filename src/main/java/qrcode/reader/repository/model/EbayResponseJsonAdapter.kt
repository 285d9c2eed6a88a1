/*
 * Moshi adapter for EbayResponse with the keys ack and searchResult, each decoded by its own List
 * adapter obtained from the Moshi instance. fromJson records which keys appeared in mask0 and
 * passes the mask to the Kotlin synthetic default constructor, cached after one reflective lookup.
 * toJson writes both keys in a fixed order.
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

public class EbayResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EbayResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ack", "searchResult")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "ack")

  private val nullableListOfSearchResultAdapter: JsonAdapter<List<SearchResult>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SearchResult::class.java),
      emptySet(), "searchResult")

  @Volatile
  private var constructorRef: Constructor<EbayResponse>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("EbayResponse").append(')')
  }

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): EbayResponse {
    var ack: List<String>? = null
    var searchResult: List<SearchResult>? = null
    // Bit 0 is cleared when ack is read and bit 1 when searchResult is read. For example, JSON
    // with only searchResult gives -1 and ~2 = -3 (0xFFFFFFFD), so the constructor applies the
    // default for ack only.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ack = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          searchResult = nullableListOfSearchResultAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped by name and value, so extra fields do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var localConstructor: Constructor<EbayResponse>? = constructorRef
    // The argument list must match the synthetic constructor: both lists, then the int mask, then
    // the marker, which is passed as null below.
    if (localConstructor == null) {
      localConstructor = EbayResponse::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructor
    }
    return localConstructor!!.newInstance(
          ack,
          searchResult,
          mask0,
          null
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: EbayResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always written, and a null list is handed to its adapter unchanged.
    writer.name("ack")
    nullableListOfStringAdapter.toJson(writer, value.ack)
    writer.name("searchResult")
    nullableListOfSearchResultAdapter.toJson(writer, value.searchResult)
    writer.endObject()
  }
}

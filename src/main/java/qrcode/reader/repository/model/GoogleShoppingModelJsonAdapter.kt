/*
 * Moshi adapter for GoogleShoppingModel whose only key, items, is decoded by an adapter for
 * List<Items>. fromJson reads the object and records in mask0 whether items was present. It then
 * creates the model through the Kotlin synthetic default constructor, which is looked up once by
 * reflection and kept in constructorRef. toJson always writes the items key.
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

public class GoogleShoppingModelJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleShoppingModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val nullableListOfItemsAdapter: JsonAdapter<List<Items>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Items::class.java),
      emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<GoogleShoppingModel>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GoogleShoppingModel").append(')')
  }

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): GoogleShoppingModel {
    var items: List<Items>? = null
    // Starting at -1 marks items as missing, and reading the key clears bit 0 so the constructor
    // takes the parsed value and not the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          items = nullableListOfItemsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any key other than items is skipped together with its value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var localConstructor: Constructor<GoogleShoppingModel>? = constructorRef
    // The reflective lookup runs only while constructorRef is null, and @Volatile publishes the
    // cached result to other threads.
    if (localConstructor == null) {
      localConstructor =
          GoogleShoppingModel::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructor
    }
    return localConstructor!!.newInstance(
          items,
          mask0,
          null
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: GoogleShoppingModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    nullableListOfItemsAdapter.toJson(writer, value.items)
    writer.endObject()
  }
}

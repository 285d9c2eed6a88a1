/*
 * Moshi adapter for Items that reads the four known names into locals, skips any others, and
 * builds the object through its cached default-argument constructor with a mask of which names
 * appeared; toJson writes the four names in a fixed order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemsJsonAdapter(moshi: Moshi) : JsonAdapter<Items>() {
  /**
   * Index order must match the when branches below: title 0, link 1, displayLink 2, pagemap 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "link", "displayLink",
      "pagemap")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * The nested pagemap object is parsed by whatever adapter Moshi supplies for Pagemap, resolved
   * once when this adapter is built.
   */
  private val nullablePagemapAdapter: JsonAdapter<Pagemap?> =
      moshi.adapter(Pagemap::class.java, emptySet(), "pagemap")

  @Volatile
  private var constructorRef: Constructor<Items>? = null

  override fun fromJson(reader: JsonReader): Items {
    // Bits 0 to 3 track the four fields; reading only link and pagemap clears bits 1 and 3, giving
    // 0xfffffff5.
    var result = -1
    var title: String? = null
    var link: String? = null
    var displayLink: String? = null
    var pagemap: Pagemap? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          result = result and 0xfffffffeL.toInt()
        }
        1 -> {
          link = nullableStringAdapter.fromJson(reader)
          result = result and 0xfffffffdL.toInt()
        }
        2 -> {
          displayLink = nullableStringAdapter.fromJson(reader)
          result = result and 0xfffffffbL.toInt()
        }
        3 -> {
          pagemap = nullablePagemapAdapter.fromJson(reader)
          result = result and 0xfffffff7L.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The lookup matches the four declared parameter types plus the Int mask and the marker; the
    // first successful result is kept in constructorRef.
    val localConstructor = constructorRef
        ?: Items::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Pagemap::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
    return localConstructor.newInstance(title, link, displayLink, pagemap, result, null)
  }

  override fun toJson(writer: JsonWriter, value: Items?) {
    // Null items are rejected here; callers that need to write null must use nullSafe(), as the
    // message says.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value.link)
    writer.name("displayLink")
    nullableStringAdapter.toJson(writer, value.displayLink)
    writer.name("pagemap")
    nullablePagemapAdapter.toJson(writer, value.pagemap)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Items").append(')') }
}

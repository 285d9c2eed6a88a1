/*
 * Reads and writes ItemBean JSON objects with Moshi, passing each list field to a list adapter
 * obtained once from the Moshi instance. fromJson matches names against the options table,
 * collects values into locals and records in a bit mask which fields appeared. It then builds the
 * bean through its default-argument constructor, found by reflection and cached. toJson writes all
 * seven names in a fixed order.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemBeanJsonAdapter(moshi: Moshi) : JsonAdapter<ItemBean>() {
  /**
   * Positions here are the numbers selectName returns, so the order must match the when branches
   * in fromJson; a name not in the table yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("itemId", "title", "globalId",
      "galleryURL", "viewItemURL", "country", "sellingStatus")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "itemId")

  private val nullableListOfSellingStatusAdapter: JsonAdapter<List<SellingStatus>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SellingStatus::class.java),
      emptySet(), "sellingStatus")

  /**
   * Looked up on the first fromJson call and reused; concurrent first calls may each store the
   * same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ItemBean>? = null

  override fun fromJson(reader: JsonReader): ItemBean {
    // Every bit starts set, meaning "use the default"; each field read clears its own bit, e.g.
    // reading only title and sellingStatus clears bits 1 and 6, leaving 0xffffffbd.
    var result = -1
    var itemId: List<String>? = null
    var title: List<String>? = null
    var globalId: List<String>? = null
    var galleryURL: List<String>? = null
    var viewItemURL: List<String>? = null
    var country: List<String>? = null
    var sellingStatus: List<SellingStatus>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          itemId = nullableListOfStringAdapter.fromJson(reader)
          // A JSON null still clears the bit, so null is passed as an explicit value rather than
          // taken as the default.
          result = result and 0xfffffffeL.toInt()
        }
        1 -> {
          title = nullableListOfStringAdapter.fromJson(reader)
          result = result and 0xfffffffdL.toInt()
        }
        2 -> {
          globalId = nullableListOfStringAdapter.fromJson(reader)
          result = result and 0xfffffffbL.toInt()
        }
        3 -> {
          galleryURL = nullableListOfStringAdapter.fromJson(reader)
          result = result and 0xfffffff7L.toInt()
        }
        4 -> {
          viewItemURL = nullableListOfStringAdapter.fromJson(reader)
          result = result and 0xffffffefL.toInt()
        }
        5 -> {
          country = nullableListOfStringAdapter.fromJson(reader)
          result = result and 0xffffffdfL.toInt()
        }
        6 -> {
          sellingStatus = nullableListOfSellingStatusAdapter.fromJson(reader)
          result = result and 0xffffffbfL.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their whole value, nested or not, so parsing
          // continues at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor = constructorRef
        ?: ItemBean::class.java.getDeclaredConstructor(List::class.java, List::class.java,
        List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
    // The trailing null fills the marker parameter; the mask tells the constructor which arguments
    // to replace with their declared defaults.
    return localConstructor.newInstance(itemId, title, globalId, galleryURL, viewItemURL, country,
        sellingStatus, result, null)
  }

  override fun toJson(writer: JsonWriter, value: ItemBean?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemId")
    nullableListOfStringAdapter.toJson(writer, value.itemId)
    writer.name("title")
    nullableListOfStringAdapter.toJson(writer, value.title)
    writer.name("globalId")
    nullableListOfStringAdapter.toJson(writer, value.globalId)
    writer.name("galleryURL")
    nullableListOfStringAdapter.toJson(writer, value.galleryURL)
    writer.name("viewItemURL")
    nullableListOfStringAdapter.toJson(writer, value.viewItemURL)
    writer.name("country")
    nullableListOfStringAdapter.toJson(writer, value.country)
    writer.name("sellingStatus")
    nullableListOfSellingStatusAdapter.toJson(writer, value.sellingStatus)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ItemBean").append(')') }
}

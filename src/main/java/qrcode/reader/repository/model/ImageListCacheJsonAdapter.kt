/*
 * Converts ImageListCache to and from a JSON object whose only known key is "list". The array
 * itself is handed to a Moshi adapter for List<ImageModel>. fromJson scans the keys, keeps the
 * last "list" value and skips any other key along with its value. toJson writes the object back
 * with that single key.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * ImageListCacheJsonAdapter
 * - qrcode.reader.repository.model.ImageListCacheJsonAdapter
 *
 * - qrcode.reader
 */
class ImageListCacheJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageListCache>() {

  private val options: JsonReader.Options = JsonReader.Options.of(
      "list"
  )

  private val nullableListOfImageModelAdapter: JsonAdapter<List<ImageModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageModel::class.java),
      emptySet(), "list")

  override fun toString(): String = "GeneratedJsonAdapter(ImageListCache)"

  override fun fromJson(reader: JsonReader): ImageListCache {
    var list: List<ImageModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "list" key overwrites the earlier one, and a JSON null or a missing key
        // leaves list null when the object is built.
        0 -> list = nullableListOfImageModelAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImageListCache(
        list = list
    )
  }

  override fun toJson(writer: JsonWriter, value: ImageListCache?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    nullableListOfImageModelAdapter.toJson(writer, value.list)
    writer.endObject()
  }
}

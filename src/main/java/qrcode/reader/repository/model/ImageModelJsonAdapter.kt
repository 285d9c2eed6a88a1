/*
 * Reads and writes ImageModel as a JSON object with keys "image", "isShowDelete" and "imagePath",
 * each handled by a Moshi adapter fetched once at construction. fromJson records which keys were
 * present in a bit mask and passes it to ImageModel's Kotlin default-arguments constructor. Absent
 * fields therefore take their declared defaults rather than the locals' starting values. That
 * constructor is looked up by reflection on the first read and cached in constructorRef.
 */
package qrcode.reader.repository.model

import android.graphics.drawable.Drawable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ImageModelJsonAdapter
 * - qrcode.reader.repository.model.ImageModelJsonAdapter
 *
 * - qrcode.reader
 */
class ImageModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageModel>() {

  private val options: JsonReader.Options = JsonReader.Options.of(
      "image", "isShowDelete", "imagePath")
  private val nullableDrawableAdapter: JsonAdapter<Drawable?> = moshi.adapter(Drawable::class.java,
      emptySet(), "image")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isShowDelete")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "imagePath")

  override fun toString(): String = "GeneratedJsonAdapter(ImageModel)"

  @Volatile
  private var constructorRef: Constructor<ImageModel>? = null

  override fun fromJson(reader: JsonReader): ImageModel {
var image: Drawable? = null
var isShowDelete: Boolean = false
var imagePath: String? = null
// All bits set means every field defaults, and each key that is present clears its own bit: bit 0
// is image, bit 1 is isShowDelete and bit 2 is imagePath. With only "imagePath" present, mask0
// ends as 0xfffffffb, so image and isShowDelete take their defaults.
var mask0 = -1
reader.beginObject()
while (reader.hasNext()) {
  when (reader.selectName(options)) {
  0 -> {
    image = nullableDrawableAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffe.toInt())
  }
  1 -> {
    // An explicit JSON null here throws, since the field is a non-null Boolean, while an absent
    // key keeps the default false.
    isShowDelete = booleanAdapter.fromJson(reader) ?:
        throw Util.unexpectedNull("isShowDelete", "isShowDelete", reader)
    mask0 = mask0 and (mask0 and 0xfffffffd.toInt())
  }
  2 -> {
    imagePath = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and (mask0 and 0xfffffffb.toInt())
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
      it ?: ImageModel::class.java.getDeclaredConstructor(Drawable::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    }.newInstance(
        image,
        isShowDelete,
        imagePath,
      mask0,
      null)
  }

  override fun toJson(writer: JsonWriter, value: ImageModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    nullableDrawableAdapter.toJson(writer, value.image)
    writer.name("isShowDelete")
    booleanAdapter.toJson(writer, value.isShowDelete)
    writer.name("imagePath")
    nullableStringAdapter.toJson(writer, value.imagePath)
    writer.endObject()
  }
}

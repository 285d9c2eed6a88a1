/*
 * Reads and writes CustomQRCodeEntity as a JSON object with six names, one of which, timestamp, is
 * not a constructor argument. fromJson gathers each known value into a local and skips unknown
 * names. It then builds the entity through Kotlin's default-argument constructor, found by
 * reflection and cached in constructorRef, and sets timestamp afterwards. toJson writes the same
 * six names in a fixed order, so its output reads back into an equal entity with the same
 * timestamp.
 */
package qrcode.reader.repository.db.entity

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomQRCodeEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomQRCodeEntity>() {
  /**
   * selectName returns an index into this list, which the when branches below test; reordering the
   * names breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "frontColor",
      "backColor", "logoImage", "backImage", "timestamp")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "frontColor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "logoImage")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "timestamp")

  /**
   * Set by the first fromJson call; concurrent first calls may each perform the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CustomQRCodeEntity>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("CustomQRCodeEntity").append(')')
    }

  override fun fromJson(reader: JsonReader): CustomQRCodeEntity {
    val localConstructorRef: Constructor<CustomQRCodeEntity>? = constructorRef
    // Default-argument mask: a set bit tells the constructor to use that parameter's default.
    // Starting at -1 marks every parameter, and only bit 0 (id) is ever cleared.
    var localReference = -1
    var id: Long? = null
    var frontColor: Int? = null
    var backColor: Int? = null
    var logoImage: String? = null
    var backImage: String? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          // id was present, so the constructor must not apply its default
          localReference = localReference and 0xFFFFFFFEL.toInt()
        }
        // These parameters have no defaults, so their mask bits have no effect, and an absent name
        // passes null.
        1 -> frontColor = nullableIntAdapter.fromJson(reader)
        2 -> backColor = nullableIntAdapter.fromJson(reader)
        3 -> logoImage = nullableStringAdapter.fromJson(reader)
        4 -> backImage = nullableStringAdapter.fromJson(reader)
        5 -> {
          // A present but null timestamp throws a JsonDataException naming the field; an absent
          // one leaves the local null.
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
        }
      }
    }
    reader.endObject()
    // The constructor is looked up once and cached. Its last two parameters are the mask and a
    // DEFAULT_CONSTRUCTOR_MARKER.
    val localConstructor: Constructor<CustomQRCodeEntity> = localConstructorRef ?:
        CustomQRCodeEntity::class.java.getDeclaredConstructor(Long::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    return localConstructor.newInstance(
        id,
        frontColor,
        backColor,
        logoImage,
        backImage,
        localReference,
        null
    ).apply {
      // Example: {"id":5} gives mask -1 and -2 = -2, so id stays 5; with no timestamp in the JSON,
      // the field keeps -1.
      this.timestamp = timestamp ?: this.timestamp
    }
  }

  override fun toJson(writer: JsonWriter, value: CustomQRCodeEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("frontColor")
    nullableIntAdapter.toJson(writer, value.frontColor)
    writer.name("backColor")
    nullableIntAdapter.toJson(writer, value.backColor)
    writer.name("logoImage")
    nullableStringAdapter.toJson(writer, value.logoImage)
    writer.name("backImage")
    nullableStringAdapter.toJson(writer, value.backImage)
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}

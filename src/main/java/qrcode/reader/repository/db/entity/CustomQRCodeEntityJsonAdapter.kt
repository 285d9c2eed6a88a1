package qrcode.reader.repository.db.entity

import com.squareup.moshi.JsonReader
import j.u.a.a0.c_2
import j.u.a.l_2
import j.u.a.t_2
import j.u.a.w_2
import java.lang.reflect.Constructor

class CustomQRCodeEntityJsonAdapter(
  moshi: w_2
) : l_2<CustomQRCodeEntity>() {
  /**
   * Index order here must match the when branches in fromJson, 0 to 5.
   */
  private val options: JsonReader.a_2 = JsonReader.a_2.a("id", "frontColor",
      "backColor", "logoImage", "backImage", "timestamp")

  private val nullableLongAdapter: l_2<Long?> = moshi.d(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableIntAdapter: l_2<Int?> = moshi.d(Int::class.javaObjectType,
      emptySet(), "frontColor")

  private val nullableStringAdapter: l_2<String?> = moshi.d(String::class.java,
      emptySet(), "logoImage")

  /**
   * A primitive adapter, so a JSON null for timestamp is rejected at branch 5 rather than
   * accepted.
   */
  private val longAdapter: l_2<Long> = moshi.d(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  @Volatile
  private var constructorRef: Constructor<CustomQRCodeEntity>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("CustomQRCodeEntity").append(')')
    }

  override fun fromJson(reader: JsonReader): CustomQRCodeEntity {
    val localConstructorRef: Constructor<CustomQRCodeEntity>? = constructorRef
    // Mask for the Kotlin default-argument constructor. A set bit makes that parameter take its
    // default. Only id has one: -1 keeps it, and clearing bit 0 gives -2.
    var localReference = -1
    var id: Long? = null
    var frontColor: Int? = null
    var backColor: Int? = null
    var logoImage: String? = null
    var backImage: String? = null
    var timestamp: Long? = null
    reader.d()
    while (reader.g()) {
      when (reader.r(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.u()
          reader.v()
        }
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          // id was present, so the constructor must not apply its default
          localReference = localReference and 0xFFFFFFFEL.toInt()
        }
        1 -> frontColor = nullableIntAdapter.fromJson(reader)
        2 -> backColor = nullableIntAdapter.fromJson(reader)
        3 -> logoImage = nullableStringAdapter.fromJson(reader)
        4 -> backImage = nullableStringAdapter.fromJson(reader)
        5 -> {
          // An explicit null throws, while an absent key leaves -1 in place.
          timestamp = longAdapter.fromJson(reader) ?: throw c_2.k("timestamp", "timestamp", reader)
        }
      }
    }
    reader.f()
    // The constructor is looked up once and cached. Its last two parameters are the mask and a
    // c_2.c marker.
    val localConstructor: Constructor<CustomQRCodeEntity> = localConstructorRef ?:
        CustomQRCodeEntity::class.java.getDeclaredConstructor(Long::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, c_2.c).also {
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
      // timestamp is not a constructor parameter, so it is applied after construction.
      this.timestamp = timestamp ?: this.timestamp
    }
  }

  override fun toJson(writer: t_2, value: CustomQRCodeEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six fields are written, so timestamp survives a JSON round trip even though the database
    // drops it.
    writer.d()
    writer.h("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.h("frontColor")
    nullableIntAdapter.toJson(writer, value.frontColor)
    writer.h("backColor")
    nullableIntAdapter.toJson(writer, value.backColor)
    writer.h("logoImage")
    nullableStringAdapter.toJson(writer, value.logoImage)
    writer.h("backImage")
    nullableStringAdapter.toJson(writer, value.backImage)
    writer.h("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.g()
  }
}

/*
 * Reads and writes IpResponse JSON for Moshi, matching only the Answer key and skipping every
 * other key. fromJson records in mask0 which constructor parameters were present. It then builds
 * the object through the Kotlin synthetic default-arguments constructor, found by reflection, so
 * that absent fields take their declared defaults. The constructor is looked up once and cached in
 * a volatile field.
 */
package qrcode.reader.repository.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IpResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IpResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Answer")

    private val nullableListOfAnswerAdapter: JsonAdapter<List<Answer>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Answer::class.java), emptySet(), "answer")

    @Volatile
    private var constructorRef: Constructor<IpResponse>? = null

    override fun fromJson(reader: JsonReader): IpResponse {
        var answer: List<Answer>? = null
        // Every set bit tells the synthetic constructor to use a default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    answer = nullableListOfAnswerAdapter.fromJson(reader)
                    // Clears bit 0 once Answer is read, even when its value is a JSON null.
                    mask0 = mask0 and 0b111111111111111111111111111111110.toInt()
                }
            }
        }
        reader.endObject()
        // Two threads may both look up the constructor at the same time, and each then stores an
        // equal Constructor.
        val localConstructor: Constructor<IpResponse> = this.constructorRef ?: run {
            val _constructor = IpResponse::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = _constructor

            return@run _constructor
        }
        return localConstructor.newInstance(
            answer,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: IpResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Answer")
        nullableListOfAnswerAdapter.toJson(writer, value.answer)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IpResponse)"
}

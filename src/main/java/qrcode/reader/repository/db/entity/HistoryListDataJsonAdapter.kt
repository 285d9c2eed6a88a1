/*
 * Reads and writes HistoryListData as an object with a single "list" key, and hands the elements
 * to whatever adapter Moshi supplies for a List of HistoryEntity. Reading records in a one-bit
 * mask whether "list" appeared, then builds the object through a cached defaults constructor. As a
 * result, a missing key yields the class's default empty list.
 */
package qrcode.reader.repository.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistoryListDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryListData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list")

    /**
     * Built from a parameterized type so that Moshi can resolve the element type at runtime.
     */
    private val listOfHistoryEntityAdapter: JsonAdapter<List<HistoryEntity>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, HistoryEntity::class.java),
        emptySet(), "list"
    )

    @Volatile
    private var constructorRef: Constructor<HistoryListData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HistoryListData)"

    override fun fromJson(reader: JsonReader): HistoryListData {
        var localHistoryEntities: List<HistoryEntity>? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localHistoryEntities =
                        listOfHistoryEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "list",
                            "list", reader
                        )
                    // For example, {} leaves mask at -1 and the default list is used, while
                    // {"list":[]} clears bit 0, giving 0xFFFFFFFE, and passes the parsed empty
                    // list.
                    mask = mask and 0xfffffffe.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // MutableList::class.java and List both resolve to java.util.List, which matches the
        // constructor's parameter type.
        val localConstructor: Constructor<HistoryListData> = this.constructorRef
            ?: HistoryListData::class.java.getDeclaredConstructor(
                MutableList::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        val localInstance: HistoryListData = localConstructor.newInstance(
            localHistoryEntities,
            mask,
            null
        )
        return localInstance
    }

    /**
     * Null input throws rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: HistoryListData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list")
        listOfHistoryEntityAdapter.toJson(writer, value.historyEntities)
        writer.endObject()
    }
}

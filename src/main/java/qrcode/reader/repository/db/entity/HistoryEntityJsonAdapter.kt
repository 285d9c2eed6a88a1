/*
 * Turns JSON objects into HistoryEntity instances and back, matching fourteen keys by their
 * position in a fixed option list. Reading collects each key's value into a local and tracks which
 * constructor-backed keys appeared in a bit mask. It then builds the entity through a defaults
 * constructor found by reflection and cached after first use. Three keys, isBatchScan, isSelected
 * and otpCode, are not constructor arguments; they are assigned to the checked, selected and
 * tempKey properties afterwards, and only when present. Writing emits every key in the same order.
 */
package qrcode.reader.repository.db.entity

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistoryEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryEntity>() {
    /**
     * The index in this list is what selectName returns, so the numbered branches in fromJson
     * depend on this order; the keys id, isBatchScan, isSelected and otpCode differ from the
     * property names they map to.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "text", "format", "display", "timestamp", "type", "productName", "productImage",
        "folderName", "folderId", "itemCount", "isBatchScan", "isSelected", "otpCode"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "id"
    )

    /**
     * The trailing name is only used in error messages; this single nullable string adapter serves
     * every string key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "text"
    )

    private val nullableBarcodeFormatAdapter: JsonAdapter<BarcodeFormat?> = moshi.adapter(
        BarcodeFormat::class.java,
        emptySet(), "format"
    )

    /**
     * The boxed Long type lets this adapter yield null, and it is shared by timestamp and
     * folderId.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "timestamp"
    )

    private val nullableParsedResultTypeAdapter: JsonAdapter<ParsedResultType?> = moshi.adapter(
        ParsedResultType::class.java, emptySet(),
        "type"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "isBatchScan"
    )

    /**
     * Filled on the first fromJson and reused afterwards; volatile makes the stored value visible
     * across threads, and concurrent first calls only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<HistoryEntity>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HistoryEntity)"

    override fun fromJson(reader: JsonReader): HistoryEntity {
        // id starts at 0 rather than null, but when the key is missing the mask bit, not this
        // value, makes the constructor use its default.
        var localId: Int? = 0
        var localText: String? = null
        var localFormat: BarcodeFormat? = null
        var localDisplay: String? = null
        var localTimestamp: Long? = null
        var localType: ParsedResultType? = null
        var localProductName: String? = null
        var localProductImage: String? = null
        var localFolderName: String? = null
        var localFolderId: Long? = null
        var localItemCount: String? = null
        var localIsBatchScan: Boolean? = null
        var localSelected: Boolean? = null
        var localTempKey: String? = null
        // A separate flag is needed because a JSON null for otpCode must still be assigned, so a
        // null in localTempKey cannot mean the key was absent.
        var localTempKeyIsSet: Boolean = false
        // Each set bit tells the synthetic constructor to use the declared default for that
        // parameter, and a branch clears its bit when it reads the key; for example, reading only
        // id and folderId clears bits 0 and 9, leaving 0xFFFFFDFE.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here raises an error naming the key instead of storing null.
                    localId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id",
                        reader
                    )
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    localText = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    localFormat = nullableBarcodeFormatAdapter.fromJson(reader)
                }

                3 -> {
                    localDisplay = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    localTimestamp = nullableLongAdapter.fromJson(reader)
                }

                5 -> {
                    localType = nullableParsedResultTypeAdapter.fromJson(reader)
                }

                6 -> {
                    localProductName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }

                7 -> {
                    localProductImage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }

                8 -> {
                    localFolderName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }

                9 -> {
                    localFolderId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }

                10 -> {
                    localItemCount = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }

                11 -> {
                    // Both boolean keys reject null, so a non-null local afterwards means the key
                    // was present.
                    localIsBatchScan = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isBatchScan", "isBatchScan",
                        reader
                    )
                }

                12 -> {
                    localSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isSelected", "isSelected",
                        reader
                    )
                }

                13 -> {
                    localTempKey = nullableStringAdapter.fromJson(reader)
                    localTempKeyIsSet = true
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The eleven field types, followed by the Int mask and the marker type, match the defaults
        // constructor that Kotlin generates.
        val localConstructor: Constructor<HistoryEntity> = this.constructorRef
            ?: HistoryEntity::class.java.getDeclaredConstructor(
                Int::class.java,
                String::class.java,
                BarcodeFormat::class.java,
                String::class.java,
                Long::class.javaObjectType,
                ParsedResultType::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { this.constructorRef = it }
        // The trailing null fills the marker slot.
        val localInstance: HistoryEntity = localConstructor.newInstance(
            localId,
            localText,
            localFormat,
            localDisplay,
            localTimestamp,
            localType,
            localProductName,
            localProductImage,
            localFolderName,
            localFolderId,
            localItemCount,
            mask,
            null
        )
        // 设置可选字段
        if (localIsBatchScan != null) localInstance.checked = localIsBatchScan
        // These properties are set after construction, so absent keys keep whatever values the
        // constructor gave.
        if (localSelected != null) localInstance.selected = localSelected
        if (localTempKeyIsSet) localInstance.tempKey = localTempKey
        // 如果 localTempKeyIsSet 为 false，则使用主构造函数设置的默认值

        return localInstance
    }

    /**
     * Writes all fourteen keys in option order and passes nullable values to the nullable
     * adapters; a null entity throws instead, so callers that need null support must wrap the
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: HistoryEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.historyId)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)

        writer.name("format")
        nullableBarcodeFormatAdapter.toJson(writer, value.format)

        writer.name("display")
        nullableStringAdapter.toJson(writer, value.display)

        writer.name("timestamp")
        nullableLongAdapter.toJson(writer, value.timestamp)

        writer.name("type")
        nullableParsedResultTypeAdapter.toJson(writer, value.type)

        writer.name("productName")
        nullableStringAdapter.toJson(writer, value.productName)

        writer.name("productImage")
        nullableStringAdapter.toJson(writer, value.productImage)

        writer.name("folderName")
        nullableStringAdapter.toJson(writer, value.folderName)

        writer.name("folderId")
        nullableLongAdapter.toJson(writer, value.folderId)

        writer.name("itemCount")
        nullableStringAdapter.toJson(writer, value.itemCount)

        writer.name("isBatchScan")
        booleanAdapter.toJson(writer, value.checked)

        writer.name("isSelected")
        booleanAdapter.toJson(writer, value.selected)

        writer.name("otpCode")
        nullableStringAdapter.toJson(writer, value.tempKey)

        writer.endObject()
    }
}

/*
 * Reads and writes FeedActivityInfo as a JSON object with the keys img, img_small and url.
 * fromJson walks the object's names, matches each against options, and reads each value through
 * one shared String adapter. toJson writes the three fields back in that fixed order.
 */
package qrcode.reader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FeedActivityInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedActivityInfo>() {
    /**
     * Order matters: selectName returns 0, 1 or 2 by position in this list, and the when branches
     * in fromJson rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("img",
        "img_small",
        "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "img")

    override fun fromJson(reader: JsonReader): FeedActivityInfo {
        reader.beginObject()
        var img: String? = null
        var imgSmall: String? = null
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any key throws unexpectedNull at once; if a key
                // repeats, the last value wins.
                0 -> img = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("img", "img",
                        reader)
                1 -> imgSmall = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imgSmall",
                        "img_small", reader)
                2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty, so {"img":"a","url":"c"} fails on
        // imgSmall.
        return FeedActivityInfo(
            img = img ?: throw Util.missingProperty("img", "img", reader),
            imgSmall = imgSmall ?: throw Util.missingProperty("imgSmall", "img_small", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FeedActivityInfo?) {
        // A null value is refused here; callers must wrap the adapter with nullSafe() to write
        // null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("img")
        stringAdapter.toJson(writer, value.img)
        writer.name("img_small")
        stringAdapter.toJson(writer, value.imgSmall)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FeedActivityInfo)"
}

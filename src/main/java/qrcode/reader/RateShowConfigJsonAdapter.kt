/*
 * Reads and writes RateShowConfig as a JSON object with the keys minutes_until_prompt,
 * events_until_prompt and max_reminds. fromJson matches each name against options and reads its
 * value with one shared Int adapter, and all three keys are required. toJson writes them back in
 * the same order.
 */
package qrcode.reader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RateShowConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RateShowConfig>() {
    /**
     * A key's position in this list is the index selectName returns, so it must stay in step with
     * the 0, 1 and 2 branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minutes_until_prompt",
        "events_until_prompt",
        "max_reminds")

    /**
     * The same Int adapter reads all three values; a value that is not an int makes it throw.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "minutes")

    override fun fromJson(reader: JsonReader): RateShowConfig {
        var minutes: Int? = null
        var eventsCount: Int? = null
        var maxReminds: Int? = null
        reader.beginObject()
        // Unknown keys are skipped, and a repeated key keeps its last value:
        // {"max_reminds":1,"max_reminds":4} gives maxReminds 4.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> minutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minutes",
                        "minutes_until_prompt", reader)
                1 -> eventsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventsCount",
                        "events_until_prompt", reader)
                2 -> maxReminds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxReminds",
                        "max_reminds", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen throws missingProperty:
        // {"minutes_until_prompt":5,"events_until_prompt":3} fails, naming maxReminds and
        // max_reminds.
        return RateShowConfig(
            minutes = minutes ?: throw Util.missingProperty("minutes", "minutes_until_prompt",
                    reader),
            eventsCount = eventsCount ?: throw Util.missingProperty("eventsCount",
                    "events_until_prompt", reader),
            maxReminds = maxReminds ?: throw Util.missingProperty("maxReminds", "max_reminds",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RateShowConfig?) {
        // Null is refused rather than written; wrap the adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minutes_until_prompt")
        intAdapter.toJson(writer, value.minutes)
        writer.name("events_until_prompt")
        intAdapter.toJson(writer, value.eventsCount)
        writer.name("max_reminds")
        intAdapter.toJson(writer, value.maxReminds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RateShowConfig)"
}

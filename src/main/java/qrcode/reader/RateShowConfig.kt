/*
 * Holds three required integer thresholds read from minutes_until_prompt, events_until_prompt and
 * max_reminds.
 */
package qrcode.reader

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RateShowConfig(@Json(name = "minutes_until_prompt") val minutes: Int,
                          @Json(name = "events_until_prompt") val eventsCount: Int,
                          @Json(name = "max_reminds") val maxReminds: Int
)

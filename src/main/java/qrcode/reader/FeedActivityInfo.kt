/*
 * Holds three required strings read from the JSON keys img, img_small and url; Keep guards the
 * class against code shrinking.
 */
package qrcode.reader

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class FeedActivityInfo(
    @Json(name = "img") val img: String,
    @Json(name = "img_small") val imgSmall: String,
    @Json(name = "url") val url: String,
)

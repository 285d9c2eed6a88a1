/*
 * Holds two JSON-mapped values, an integer protectionTimes and a string protectionEffect; @Keep
 * stops shrinkers from removing it.
 */
package qrcode.reader

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ResultInterAdConfig(
        @Json(name = "protectionTimes")
        val protectionTimes: Int,
        @Json(name = "protectionEffect")
        val protectionEffect: String
)

/*
 * Maps the JSON key Answer to a nullable list, null when absent.
 */
package qrcode.reader.repository.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IpResponse(
    @Json(name = "Answer")
    val answer: List<Answer>? = null
)

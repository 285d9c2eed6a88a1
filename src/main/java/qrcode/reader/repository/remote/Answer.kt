package qrcode.reader.repository.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @param name Record name
 * @param type Record type
 * @param ttl TTL
 * @param data Record data
 */
@JsonClass(generateAdapter = true)
data class Answer(
    @Json(name = "name") val name: String? = null,
    @Json(name = "type") val type: Int? = null,
    @Json(name = "TTL") val ttl: Int? = null,
    @Json(name = "data") val data: String? = null
)

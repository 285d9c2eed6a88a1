/*
 * Moshi model wrapping a nullable list of ImageModel under the JSON key list.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageListCache(
    @Json(name = "list") val list: List<ImageModel>?
)

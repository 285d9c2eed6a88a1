/*
 * Holds a search response as an optional count and an optional item list.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SearchResult(
    @Json(name = "@count") var count: Int? = null,
    @Json(name = "item") var item: List<ItemBean>? = null
)

/*
 * Moshi model with nullable lists ack and searchResult, each null when its key is missing.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EbayResponse(
    @Json(name = "ack") var ack: List<String>? = null,
    @Json(name = "searchResult") var searchResult: List<SearchResult>? = null
)

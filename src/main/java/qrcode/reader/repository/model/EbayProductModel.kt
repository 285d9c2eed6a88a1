/*
 * Moshi model whose only field, findItemsByKeywordsResponse, holds a list of EbayResponse and
 * defaults to null.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EbayProductModel(
    @Json(name = "findItemsByKeywordsResponse")
    var findItemsByKeywordsResponse: List<EbayResponse>? = null
)

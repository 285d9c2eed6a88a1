/*
 * Holds a listing's current price and its converted price, each as an optional price list.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SellingStatus(
    @Json(name = "currentPrice") var currentPrice: List<PriceBean>? = null,
    @Json(name = "convertedCurrentPrice") var convertedCurrentPrice: List<PriceBean>? = null
)

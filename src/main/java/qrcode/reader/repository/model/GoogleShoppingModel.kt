/*
 * Moshi model holding an optional items list that defaults to null.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GoogleShoppingModel(@Json(name = "items") var items: List<Items>? = null)

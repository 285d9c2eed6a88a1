/*
 * Plain holder of four nullable strings whose JSON keys equal the property names;
 * ProductDataJsonAdapter reads and writes it.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ProductData(
    @Json(name = "image")
    var image: String? = null,
    @Json(name = "price")
    var price: String? = null,
    @Json(name = "name")
    var name: String? = null,
    @Json(name = "description")
    var description: String? = null
)

/*
 * Wraps the optional list of ProductData found under the JSON name product.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Pagemap(
    @Json(name = "product")
var product : List<ProductData>? = null)

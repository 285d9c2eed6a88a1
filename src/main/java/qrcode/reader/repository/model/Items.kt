/*
 * Holds one search result with a nested pagemap and maps it to a ProductItemModel tagged
 * "googleShopping", reading name, image and price from the first product entry.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Items(
    @Json(name = "title")
    var title: String?=null,
    @Json(name = "link")
    var link: String?=null,
    @Json(name = "displayLink")
    var displayLink: String?=null,
    @Json(name = "pagemap")
    var pagemap: Pagemap?=null
) {
  fun toProductItem():ProductItemModel
  {
    var pm=ProductItemModel()
    // An empty product list throws here.
    pm.title=pagemap?.product?.get(0)?.name
    pm.galleryURL=pagemap?.product?.get(0)?.image
    pm.price=pagemap?.product?.get(0)?.price
    pm.viewItemURL=link
    pm.productSource="googleShopping"
    return pm

  }
}

/*
 * Holds one search result as lists of strings, the shape Moshi reads it in, and flattens it into a
 * ProductItemModel tagged with source "ebay", taking the first element of each list.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Currency

@JsonClass(generateAdapter = true)
class ItemBean(
  @Json(name = "itemId")
  var itemId:List<String>?=null,
  @Json(name = "title")
  var title:List<String>?=null,
  @Json(name = "globalId")
  var globalId:List<String>?=null,
  @Json(name = "galleryURL")
  var galleryURL:List<String>?=null,
    @Json(name = "viewItemURL")
    var viewItemURL:List<String>?=null,
    @Json(name = "country")
    var country:List<String>?=null,
    @Json(name = "sellingStatus")
    var sellingStatus:List<SellingStatus>?=null

) {
  /**
   * Throws if a selling status or price list used here is empty, since get(0) is not guarded
   * there.
   */
  fun toProductItem():ProductItemModel
  {

    var pm=ProductItemModel()
   pm.title=title?.getOrNull(0)
    pm.galleryURL=galleryURL?.getOrNull(0)
    val code=sellingStatus?.get(0)?.currentPrice?.get(0)?.currencyId
    val price=sellingStatus?.get(0)?.currentPrice?.get(0)?.value

    // Puts the default locale's currency symbol in front of the price, e.g. "USD" and "12.50" give
    // "$12.50" in a US locale; an unknown code makes Currency.getInstance throw.
    pm.price= (code?.let { Currency.getInstance(it).symbol } ?: "") + (price ?: "")
    pm.viewItemURL=viewItemURL?.get(0)
    pm.productSource="ebay"
   return pm

  }
}

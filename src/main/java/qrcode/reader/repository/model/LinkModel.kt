/*
 * Pairs a link kind from the enum below with an optional drawable resource id for its image.
 */
package qrcode.reader.repository.model

import androidx.annotation.DrawableRes

data class LinkModel(
  var name:LinkType?=null,
  @DrawableRes
  var img:Int?=null
)
{
  enum class LinkType
  {
    GOOGLE,
    GOOGLESHOPPING,
    AMAZON,
    EBAY,
    WALMART,
    BESTBUY,
    TARGET,
    HOMEDEPOT,
    OPENFOODFACTS,
    YAHOO,
    RAKUTEN
  }
}

/*
 * Groups three nullable lists of ProductItemModel, all null by default, with no behaviour of its
 * own.
 */
package qrcode.reader.repository.model

class ProductSearchModel(
    var allProductList: List<ProductItemModel>? =null,
    var ebayProductList : List<ProductItemModel>? =null,
    var googleShoppingProductList : List<ProductItemModel>? =null
)

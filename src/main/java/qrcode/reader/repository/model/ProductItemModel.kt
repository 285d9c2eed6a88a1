/*
 * Serializable holder of five nullable strings for one product: title, two URLs, price and source.
 */
package qrcode.reader.repository.model

class ProductItemModel(
    var title: String? = null,
    var galleryURL: String? = null,
    var viewItemURL: String? = null,
    var price: String? = null,
    var productSource: String? = null,
) : java.io.Serializable

/*
 * Retrofit endpoints for product lookups. Each takes a full URL through @Url, which replaces the
 * base URL, while a relative one resolves against it. Only getProduct wraps its model in Response.
 */
package app.network

import qrcode.reader.repository.model.EbayProductModel
import qrcode.reader.repository.model.GoogleShoppingModel
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.repository.remote.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface SaasApi {

    @GET
    suspend fun getProduct(@Url url: String): Response<ProductModel>

    @GET
    suspend fun getGoogleShoppingProduct(@Url url: String): GoogleShoppingModel

    @GET
    suspend fun getEbayProduct(@Url url: String): EbayProductModel

    companion object {}
}

/*
 * Product repository that reads eBay, Google Shopping and generic product data from saasApi,
 * running each call on ioDispatcher. The first two fetchers return the model directly.
 * fetchProduct returns nothing and instead posts a Result2 into the LiveData the caller passes in.
 */
package qrcode.reader.repository

import androidx.lifecycle.MutableLiveData
import app.repository.ProductRepository
import app.network.ApiMarker
import app.network.Result2
import app.network.SaasApi
import app.network.geo.GeoApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.model.EbayProductModel
import qrcode.reader.repository.model.GoogleShoppingModel
import qrcode.reader.repository.model.ProductModel
import timber.log.Timber

class DefaultWalkieRepository (
    val saasApi: SaasApi,
    val locationApi: GeoApi,
    apiMarker: ApiMarker?,
    QRCodeDatabase: QRCodeDatabase,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ProductRepository {

    override suspend fun fetchEbayProduct(url: String): EbayProductModel {
        return withContext(ioDispatcher) {
            saasApi.getEbayProduct(url)
        }
    }

    override suspend fun fetchGoogleShopping(url: String): GoogleShoppingModel {
        return withContext(ioDispatcher) {
            saasApi.getGoogleShoppingProduct(url)
        }
    }

    /**
     * An exception thrown by getProduct propagates to the caller rather than being posted as an
     * Error.
     */
    override suspend fun fetchProduct(url: String, data: MutableLiveData<Result2<ProductModel>>) {
        withContext(ioDispatcher) {
            val response = saasApi.getProduct(url)
            val product = response.product
            // Success needs both status 1 and a non-null product; status 1 with no product still
            // posts an Error carrying the server message.
            if (response.status == 1 && product != null) {
                // postValue is used because this code runs on the IO dispatcher, off the main
                // thread.
                data.postValue(Result2.Success(product as ProductModel))
            } else {
                Timber.d("product api returned error. result:$response")
                // A status of 0 with status_verbose "not found" posts "Server api error: not
                // found".
                data.postValue(Result2.Error(Exception("Server api error: ${response.status_verbose}")))
            }
        }
    }
}

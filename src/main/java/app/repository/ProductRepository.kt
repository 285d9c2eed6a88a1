/*
 * Two lookups return their model directly, while fetchProduct returns nothing and delivers its
 * outcome by posting a Result2 into the LiveData the caller passes in and observes.
 */
package app.repository;

import androidx.lifecycle.MutableLiveData;

import app.network.Result2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import qrcode.reader.repository.model.EbayProductModel;
import qrcode.reader.repository.model.GoogleShoppingModel;
import qrcode.reader.repository.model.ProductModel;

/**
 * Product lookups by scanned code; each method suspends.
 */
public interface ProductRepository {
    suspend fun fetchEbayProduct(code: String): EbayProductModel

    suspend fun fetchGoogleShopping(code: String): GoogleShoppingModel

    suspend fun fetchProduct(code: String, liveData: MutableLiveData<Result2<ProductModel>>)
}

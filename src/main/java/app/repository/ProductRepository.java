package app.repository;

import androidx.lifecycle.MutableLiveData;

import app.core.repository.network.Resource;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import qrcode.reader.repository.model.EbayProductModel;
import qrcode.reader.repository.model.GoogleShoppingModel;
import qrcode.reader.repository.model.ProductModel;

/**
 * Product lookups by scanned code; each method suspends, hence the trailing Continuation.
 */
public interface ProductRepository {
    Object fetchEbayProduct(String code, Continuation<? super EbayProductModel> continuation);

    Object fetchGoogleShopping(String code, Continuation<? super GoogleShoppingModel> continuation);

    /**
     * Reports its outcome through the given live data and returns Unit.
     */
    Object fetchProduct(String code, MutableLiveData<Resource<ProductModel>> liveData, Continuation<? super Unit> continuation);
}

/*
 * Loads a single product into a one-shot event and builds a combined product search from eBay and
 * Google Shopping results. loadProduct marks the event as loading and hands it to the repository,
 * which fills it. loadProductByUrl fetches both sources on the IO dispatcher, maps their items to
 * ProductItemModel and publishes one ProductSearchModel on the main thread. The private helpers
 * apply the same rules to one source each, writing into their own LiveData.
 */
package qrcode.reader.viewmodels

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.ProductRepository
import app.network.Result2 as Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.reader.repository.model.ProductItemModel
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.repository.model.ProductSearchModel
import qrcode.reader.ui.utils.SingleLiveEvent

class OpenFoodFactsViewModel(application: Application, private val amongChatRepository: ProductRepository) :
        AndroidViewModel(application) {

    /**
     * The repository receives this event and writes the result into it; outside code reads it only
     * through product.
     */
    private val productEvent = SingleLiveEvent<Result<ProductModel>>()
    val product: LiveData<Result<ProductModel>> = productEvent
    private val ebayProducts = MutableLiveData<List<ProductItemModel>>()
    private val googleProducts = MutableLiveData<List<ProductItemModel>>()
    private val searchModel = MutableLiveData<ProductSearchModel>()
    val search: LiveData<ProductSearchModel> = searchModel

    fun loadProduct(url: String, isShowLoading: Boolean = true) {
        // A call made while Loading is the current value is dropped; when isShowLoading is false,
        // Loading is never set, so those calls are not guarded.
        if (productEvent.value is Result.Loading) {
            return
        }
        if (isShowLoading) {
            productEvent.postValue(Result.Loading)
        }
        viewModelScope.launch {
            amongChatRepository.fetchProduct(url, productEvent)
        }
    }

    // Fetches eBay first, then Google Shopping, and publishes the combined result.
    fun loadProductByUrl(ebayUrl: String, googleUrl: String) {
        // Runs on Main so that searchModel.value can be assigned directly; only the network calls
        // move to IO.
        viewModelScope.launch(Dispatchers.Main) {
            val ebayProduct = withContext(Dispatchers.IO) {
                amongChatRepository.fetchEbayProduct(ebayUrl)
            }
            // The Google request starts only after the eBay request has returned, so the two
            // fetches run one after the other.
            val googleProduct = withContext(Dispatchers.IO) {
                amongChatRepository.fetchGoogleShopping(googleUrl)
            }
            val productSearchModel = ProductSearchModel()
            val listTMP = arrayListOf<ProductItemModel>()
            // Reads only the first response, its first ack and its first search result.
            val ack = ebayProduct?.findItemsByKeywordsResponse?.get(0)?.ack?.get(0)
            val itemList = ebayProduct?.findItemsByKeywordsResponse?.get(0)?.searchResult?.get(0)?.item
            val ebayList = itemList?.map { it.toProductItem() }
            // TextUtils.equals treats a null ack as unequal, so eBay items count only when the ack
            // is "Success" and at least one item exists.
            if (TextUtils.equals(ack, "Success") && !ebayList.isNullOrEmpty()) {
                listTMP.addAll(ebayList)
                productSearchModel.ebayProductList = ebayList.toList()
            }
            if (googleProduct != null && !googleProduct.items.isNullOrEmpty()) {
                // Items with a null or empty price are dropped, so an item without a price never
                // reaches the combined list.
                val ggList = googleProduct.items?.map { it.toProductItem() }
                        ?.filter { !it?.price.isNullOrEmpty() }?.toList()
                if (ggList != null) {
                    listTMP.addAll(ggList)
                }
                productSearchModel.googleShoppingProductList = ggList
            }
            // eBay items come first, then Google: for example, 3 eBay items plus 2 priced Google
            // items give 5. If neither source qualifies, the list is empty.
            productSearchModel.allProductList = listTMP
            searchModel.value = productSearchModel
        }
    }

    private fun getEbayProduct(url: String) {
        viewModelScope.launch {
            val ebayProduct = withContext(Dispatchers.IO) {
                amongChatRepository.fetchEbayProduct(url)
            }
            val ack = ebayProduct?.findItemsByKeywordsResponse?.get(0)?.ack?.get(0)
            val itemList = ebayProduct?.findItemsByKeywordsResponse?.get(0)?.searchResult?.get(0)?.item
            val ebayList = itemList?.map { it.toProductItem() }
            // Any failed or empty result publishes an empty list rather than null.
            if (TextUtils.equals(ack, "Success") && !ebayList.isNullOrEmpty()) {
                this@OpenFoodFactsViewModel.ebayProducts.value = ebayList.toList()
            } else {
                this@OpenFoodFactsViewModel.ebayProducts.value = arrayListOf()
            }
        }
    }

    private fun getGoogleShoppingProduct(url: String) {
        viewModelScope.launch {
            val googleProduct = withContext(Dispatchers.IO) {
                amongChatRepository.fetchGoogleShopping(url)
            }
            if (googleProduct != null && !googleProduct.items.isNullOrEmpty()) {
                // Uses the same price filter as loadProductByUrl; no items gives an empty list.
                val ggList = googleProduct.items?.map { it.toProductItem() }
                        ?.filter { !it?.price.isNullOrEmpty() }?.toList()
                this@OpenFoodFactsViewModel.googleProducts.value = ggList?.toList()
            } else {
                this@OpenFoodFactsViewModel.googleProducts.value = arrayListOf()
            }
        }
    }
}

/*
 * Exposes the scan history table to the UI through the DAO of the shared QRCodeDatabase instance.
 * Writes and deletes run as coroutines in viewModelScope. Reads either come straight from DAO
 * LiveData (allHistory, allFolders) or are fetched on IO and then posted to private
 * MutableLiveData fields on Main. Callers invoke a fetch method and then observe the matching
 * public LiveData. Results arrive asynchronously, so reading a LiveData right after the call can
 * still show the earlier value.
 */
package qrcode.reader.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.ProductRepository
import app.result.actions.BaseResultHandler
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.model.ProductModel
import com.google.zxing.Result

class MainViewModel(
    application: Application,
    val chatRepository: ProductRepository,
) : AndroidViewModel(application) {

    /**
     * Obtained from the application rather than injected, so every method here works on the same
     * database object.
     */
    private val database = QRCodeDatabase.getInstance(application)

    val allHistory: LiveData<List<HistoryEntity>> =
        database.getHistoryDao().getAllLive()

    val allFolders: LiveData<List<HistoryEntity>> = database.getHistoryDao().getUnfolderedLive()
    /**
     * Filled by both getExceptSelfFolderList and getNameNotEmptyFolderList, so whichever fetch
     * finishes last decides what exceptSelfFolders shows.
     */
    private val _exceptSelfFolders = MutableLiveData<List<HistoryEntity>>()
    val exceptSelfFolders: LiveData<List<HistoryEntity>> = _exceptSelfFolders

    private val _folderHistory = MutableLiveData<List<HistoryEntity>>()
    val folderHistory: LiveData<List<HistoryEntity>> = _folderHistory
    private val _HistoryByFolderIds = MutableLiveData<List<HistoryEntity>>()
    val historyByFolderIds: LiveData<List<HistoryEntity>> = _HistoryByFolderIds

    private val _selectedHistory = MutableLiveData<HistoryEntity?>()
    val selectedHistory: LiveData<HistoryEntity?> = _selectedHistory

    /**
     * Receives the row id returned by insertHistory after each addHistory call.
     */
    private var _insertedId = MutableLiveData<Long>()
    val insertedId: LiveData<Long> = _insertedId

    fun addHistory(
        scanResult: Result?,
        handler: BaseResultHandler?,
        product: HistoryEntity? = null,
        dataFDACIR: ProductModel? = null,
        folderName: String? = null,
        folderId: Long? = null,
    ) {
        // productName uses generic_name unless it is null or empty, e.g. generic_name "" with
        // product_name "X" gives "X". When dataFDACIR is null, productName and productImage are
        // both null. When handler is null, display gets the text "null" from toString on the null
        // result.
        val entity = HistoryEntity(
            text = scanResult?.text,
            format = scanResult?.barcodeFormat,
            display = handler?.getDisplayText().toString(),
            timestamp = System.currentTimeMillis(),
            type = handler?.parsedResult?.type,
            // Prefer the generic name, fall back to the product name when it is missing
            productName = if (dataFDACIR?.generic_name.isNullOrEmpty().not()) dataFDACIR?.generic_name else dataFDACIR?.product_name,
            productImage = dataFDACIR?.image_url,
            folderName = folderName,
            folderId = folderId,
        )

        // The coroutine runs on Main, so _insertedId.value can be assigned directly after the
        // insert returns.
        viewModelScope.launch(Main) {
            val insertedId = database.getHistoryDao().insertHistory(entity)
            _insertedId.value = insertedId
        }
    }

    fun updateHistory(
        content: String,
        productName: String? = null,
        productImage: String? = null,
    ) {
        viewModelScope.launch(IO) {
            // Only the non-empty fields are written. Both given updates name and image, one given
            // updates just that column, and both null or empty matches no branch, so no update
            // happens. Rows are matched by their text equal to content.
            when {
                productName.isNullOrEmpty().not() && productImage.isNullOrEmpty().not() -> {
                    database.getHistoryDao()
                        .updateProductByText(productName, productImage, content)
                }

                productName.isNullOrEmpty().not() && productImage.isNullOrEmpty() -> {
                    database.getHistoryDao().updateProductNameByText(productName, content)
                }

                productName.isNullOrEmpty() && productImage.isNullOrEmpty().not() -> {
                    database.getHistoryDao().updateProductImageByText(productImage, content)
                }
            }
        }
    }

    fun deleteHistoryByIds(ids: List<Int>) {
        viewModelScope.launch(IO) {
            database.getHistoryDao().deleteByIds(ids)
        }
    }

    fun deleteHistoryItem(item: HistoryEntity) {
        viewModelScope.launch(IO) {
            database.getHistoryDao().deleteById(item.historyId)
        }
    }

    fun getExceptSelfFolderList(folderId: Long?) {
        viewModelScope.launch(Main) {
            // The query runs on IO and the result is assigned on Main, because
            // MutableLiveData.value must be set on the main thread.
            val result = withContext(IO) {
                database.getHistoryDao().getFolderSummariesExcluding(folderId)
            }
            _exceptSelfFolders.value = result
        }
    }

    fun getHistoryByText(text: String) {
        viewModelScope.launch(Main) {
            val findByText = withContext(IO) {
                database.getHistoryDao().findByText(text)
            }
            _selectedHistory.value = findByText
        }
    }

    fun getHistoryListByFolder(folderId: Long?) {
        viewModelScope.launch(Main) {
            val result = withContext(IO) {
                database.getHistoryDao().getByFolderId(folderId)
            }
            _folderHistory.value = result
        }
    }

    fun getNameNotEmptyFolderList() {
        viewModelScope.launch(Main) {
            val result = withContext(IO) {
                database.getHistoryDao().getFolderSummaries()
            }
            _exceptSelfFolders.value = result
        }
    }

    fun insertHistoryList(entityList: List<HistoryEntity>?) {
        // A null or empty list returns before any coroutine is launched.
        if (entityList.isNullOrEmpty()) return
        viewModelScope.launch(IO) {
            database.getHistoryDao().insertHistories(entityList)
        }
    }

    fun updateHistory(history: HistoryEntity?) {
        viewModelScope.launch(IO) {
            // Refreshes only the timestamp. A null history passes a null id to the DAO.
            database.getHistoryDao().updateTimestampById(
                id = history?.historyId,
                timestamp = System.currentTimeMillis()
            )
        }
    }

    fun deleteFolderByFolderIds(folderIds: List<Long>) {
        viewModelScope.launch(IO) {
            database.getHistoryDao().deleteByFolderIds(folderIds)
        }
    }

    fun deleteHistoryItemByFolder(item: HistoryEntity) {
        viewModelScope.launch(IO) {
            // Items without a folderId delete nothing. Otherwise every row of that folder is
            // deleted, not just the item.
            item.folderId?.let {
                database.getHistoryDao().deleteByFolderId(it)
            }
        }
    }

    fun getHistoryByFolderIds(folderIds: List<Long>) {
        viewModelScope.launch(Main) {
            val result = withContext(IO) {
                database.getHistoryDao().getByFolderIds(folderIds)
            }

            _HistoryByFolderIds.value = result
        }
    }

    /**
     * Although declared suspend, this starts a separate coroutine on viewModelScope's default Main
     * dispatcher and returns without waiting for the update to finish.
     */
    suspend fun moveFolder(history: HistoryEntity?, folderId: Long?, folderName: String?) {
        viewModelScope.launch {
            database.getHistoryDao().updateFolder(
                id = history?.historyId,
                folderId = folderId,
                folderName = folderName
            )
        }
    }

    suspend fun updateFolderName(history: HistoryEntity?, folderName: String) {
        viewModelScope.launch {
            // Uses the folderId of the history, not its historyId, so the rename and timestamp
            // update apply at folder level. Like moveFolder, the call returns before the write
            // completes.
            val id = history?.folderId
            database.getHistoryDao().updateTimestampByFolder(
                folderId = id,
                timestamp = System.currentTimeMillis(),
                folderName = folderName
            )
        }
    }

}

/*
 * Keeps the history of created codes in QRCodeDatabase and exposes it as LiveData from the DAO's
 * loadAll. An insert runs on the main dispatcher and writes the new row id to insertedId. Deletes
 * and updates run on the IO dispatcher and report nothing back except a debug log. The extension
 * functions in this package reach the same database and insertedId, which is why those members are
 * public.
 */
package qrcode.reader.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.model.QRCodeType

import app.repository.ProductRepository

import timber.log.Timber

class CreateViewModel(application: Application,private val amongChatRepository: ProductRepository) : AndroidViewModel(application) {
    val database = QRCodeDatabase.getInstance(application)
    val createHistory: LiveData<List<CreateEntity>> = database.getCreateDao().loadAll()
    val createCodeResult: MutableLiveData<Result<List<HistoryEntity>>> = MutableLiveData()
    /**
     * insertedIdLiveData captures this object at construction, so reassigning the var would leave
     * observers on the old instance.
     */
    var insertedId: MutableLiveData<Long> = MutableLiveData()
    val insertedIdLiveData: LiveData<Long> = insertedId
    fun addCreateHistory(text: com.google.zxing.Result?, type: QRCodeType) {
        val history = CreateEntity(
            text = text?.text,
            timestamp = System.currentTimeMillis(),
            type = type
        )

        // Runs on the main thread because the LiveData value is set directly.
        viewModelScope.launch(Dispatchers.Main) {
            insertedId.value = database.getCreateDao().insert(history)
        }
    }
    fun deleteCreateHistoryItem(item: CreateEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            database.getCreateDao().deleteById(item.id)

        }
    }
    fun updateCreateHistory(text: String, history: CreateEntity?) {
        viewModelScope.launch(Dispatchers.IO) {
            // With a null history, both id and type are passed as null. The timestamp is always
            // refreshed to the current time.
            val row = database.getCreateDao().updateTextTypeById(
                id = history?.id,
                text = text,
                timestamp = System.currentTimeMillis(),
                type = history?.type)
            // Logs whatever the DAO returns for this update.
            Timber.d("更新${row}")
        }
    }
}

package qrcode.reader.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import j.i.f.j_2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.model.QRCodeType

import app.repository.ProductRepository

import z.a.a_2

class CreateViewModel(application: Application,private val amongChatRepository: ProductRepository) : AndroidViewModel(application) {
    val database = QRCodeDatabase.getDatabase(application)
    val createHistory: LiveData<List<CreateEntity>> = database.historyDao.loadAll()
    val createCodeResult: MutableLiveData<Result<List<HistoryEntity>>> = MutableLiveData()
    /**
     * insertedIdLiveData keeps the object assigned here, so assigning a new object to insertedId
     * would leave it watching the old one.
     */
    var insertedId: MutableLiveData<Long> = MutableLiveData()
    val insertedIdLiveData: LiveData<Long> = insertedId
    fun addCreateHistory(text: j_2?, type: QRCodeType) {
        // A null text is stored as null.
        val history = CreateEntity(
            text = text?.a,
            timestamp = System.currentTimeMillis(),
            type = type
        )

        // Runs on the main thread because the LiveData value is set directly.
        viewModelScope.launch(Dispatchers.Main) {
            insertedId.value = database.historyDao.insert(history)
        }
    }
    fun deleteCreateHistoryItem(item: CreateEntity) {
        // IO keeps the delete off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            database.historyDao.deleteById(item.id)

        }
    }
    /**
     * If history is null, its id and type are passed as null.
     */
    fun updateCreateHistory(text: String, history: CreateEntity?) {
        viewModelScope.launch(Dispatchers.IO) {
            val row = database.historyDao.updateTextTypeById(
                id = history?.id,
                text = text,
                timestamp = System.currentTimeMillis(),
                type = history?.type)
            // Logs the value the update returned.
            a_2.c.c("更新${row}")
        }
    }
}

package qrcode.reader.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.repository.ProductRepository
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CustomQRCodeEntity

/**
 * Keeps one QR code's styling record in itemCache and lists saved logo and background paths; reads
 * arrive through LiveData, while every write is a suspend function the caller must run inside a
 * coroutine.
 */
class CustomQRCodeViewModel(
    application: Application,
    private val amongChatRepository: ProductRepository
) : AndroidViewModel(application) {

    /**
     * Stays empty until getItemCache finishes, and each later call replaces the value; only this
     * class can write it.
     */
    private val itemCacheData = MutableLiveData<CustomQRCodeEntity>()
    val itemCache: LiveData<CustomQRCodeEntity> = itemCacheData

    private val database = QRCodeDatabase.getInstance(application)
    val logoPathList: LiveData<List<LogoPathEntity>> = database.getLogoDao().getAllLogos()
    val backgroundPathList: LiveData<List<BackgroundPathEntity>> = database.getLogoDao().getAllBackgrounds()

    /**
     * Cancelled with viewModelScope when the view model is cleared; if two calls overlap,
     * whichever query finishes last sets itemCache.
     */
    fun getItemCache(insertId: Long) {
        viewModelScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                database.getCustomQRCodeDao().findById(insertId)
            }
            // LiveData.value may only be set on the main thread, so this line depends on the
            // context given to launch, not on Dispatchers.IO.
            itemCacheData.value = result
        }
    }

    /**
     * Does not touch itemCacheData, so observers of itemCache keep the old record until
     * getItemCache is called again.
     */
    suspend fun saveItemCache(customQRCodeEntity: CustomQRCodeEntity) {
        database.getCustomQRCodeDao().insert(customQRCodeEntity)
    }

    suspend fun updateItemCache(
        insertId: Long, frontColor: Int, backColor: Int, logo: String?,
        backImage: String?
    ) {
        // a code styled for the first time has no row yet: insert (REPLACE by id) writes it either way
        saveItemCache(CustomQRCodeEntity(insertId, frontColor, backColor, logo, backImage))
    }

    /**
     * Only item.id is used; the row is matched by id, whatever the other fields hold.
     */
    suspend fun deleteLogoItem(item: LogoPathEntity) {
        database.getLogoDao().deleteLogoById(item.id)
    }

    /**
     * Only item.id is used, as with logos.
     */
    suspend fun deleteBackItem(item: BackgroundPathEntity) {
        database.getLogoDao().deleteBackgroundById(item.id)
    }

    suspend fun addLogoList(logoPathEntity: LogoPathEntity) {
        database.getLogoDao().insertLogo(logoPathEntity)
    }

    suspend fun addBackgroundList(backgroundPathEntity: BackgroundPathEntity) {
        database.getLogoDao().insertBackground(backgroundPathEntity)
    }
}

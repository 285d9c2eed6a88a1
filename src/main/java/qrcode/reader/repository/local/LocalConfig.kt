package qrcode.reader.repository.local

import qrcode.reader.ResultInterAdConfig
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.utils.MoshiUtil
import qrcode.reader.utils.SharedPreferencesUtils

/**
 * The app's settings and small caches, kept in the "local_config" preferences. Flags and values
 * are properties read from the preferences on each access; JSON values (batch scan list, products,
 * remote-config copies) are stored as Moshi JSON strings.
 */
object LocalConfig : SharedPreferencesUtils.Delegates() {

    @JvmField
    val instance = this

    @JvmStatic
    fun getInstance() = this

    override val preferencesName: String = "local_config"

    private const val KEY_HISTORY_LIST_DATA = "history_list_data"
    private const val KEY_PRODUCT_PREFIX = "product_"
    private const val KEY_OPEN_IAP_TIME = "open_iap_time"

    var isVip: Boolean
        get() = getBoolean("isVip", false)
        set(value) = saveBoolean("isVip", value)

    var isDebugMode: Boolean
        get() = getBoolean("isDebugMode", false)
        set(value) = saveBoolean("isDebugMode", value)

    var isShowBatchScan: Boolean
        get() = getBoolean("isShowBatchScan", false)
        set(value) = saveBoolean("isShowBatchScan", value)

    var isBatchScanOpen: Boolean
        get() = getBoolean("batch_scan_isOpen", false)
        set(value) = saveBoolean("batch_scan_isOpen", value)

    var isSaveHistory: Boolean
        get() = getBoolean("IsSaveHistory", true)
        set(value) = saveBoolean("IsSaveHistory", value)

    var isDuplicateScans: Boolean
        get() = getBoolean("isDuplicateScans", true)
        set(value) = saveBoolean("isDuplicateScans", value)

    var isPlayBeep: Boolean
        get() = getBoolean("isPlayBeep", true)
        set(value) = saveBoolean("isPlayBeep", value)

    var isVibrate: Boolean
        get() = getBoolean("isVibrate", true)
        set(value) = saveBoolean("isVibrate", value)

    var isScanOpenUrl: Boolean
        get() = getBoolean("isScanOpenUrl", false)
        set(value) = saveBoolean("isScanOpenUrl", value)

    /** True until the product screen's first visit saves false under this key. */
    val isFirstOpenFoodFacts: Boolean
        get() = getBoolean("is_first_open_food_facts", true)

    val showNum: Int
        get() = getInt("showNum")

    val resultPageOpenNum: Int
        get() = getInt("result_page_open_num")

    val scanSucceedNum: Int
        get() = getInt("scan_succeed_num")

    val pinLockPassword: String?
        get() = getString("pin_lock_psw")

    /** "B" selects the ui/scanResult screens, anything else their ui/scanResultA twins. */
    val resultViewStyle: String
        get() = getString("result_view_style", "A") ?: "A"

    /** The remote-config copy; null while none was saved or when it does not parse. */
    val resultInterAdConfig: ResultInterAdConfig?
        get() = fromJson(ResultInterAdConfig::class.java, getString("result_inter_ad_config"))

    val customQRCodeEntity: CustomQRCodeEntity?
        get() = fromJson(CustomQRCodeEntity::class.java, getString("customqrcodeentity"))

    /** The batch scan list, newest first as the scanner saves it. */
    val historyListData: HistoryListData?
        get() = fromJson(HistoryListData::class.java, getString(KEY_HISTORY_LIST_DATA))

    val historyList: List<HistoryEntity>
        get() = historyListData?.historyEntities ?: emptyList()

    /** Null clears the batch list. */
    fun saveBatchHistory(data: HistoryListData?) {
        saveString(KEY_HISTORY_LIST_DATA, data?.let { MoshiUtil.moshi.adapter(HistoryListData::class.java).toJson(it) })
    }

    /** Drops the entry from the batch list; entries are equal when their text is. */
    fun removeHistoryEntity(entity: HistoryEntity) {
        removeHistoryEntities(listOf(entity))
    }

    fun removeHistoryEntities(entities: List<HistoryEntity>) {
        val list = historyListData?.historyEntities ?: return
        saveBatchHistory(HistoryListData(list.filterNot { it in entities }))
    }

    fun getProduct(code: String?): ProductModel? {
        return fromJson(ProductModel::class.java, getString(KEY_PRODUCT_PREFIX + code))
    }

    fun saveProduct(code: String?, product: ProductModel?) {
        saveString(KEY_PRODUCT_PREFIX + code, product?.let { MoshiUtil.moshi.adapter(ProductModel::class.java).toJson(it) })
    }

    /** When the PRO screen was last opened automatically, 0 if never. */
    fun getOpenIapTime(): Long = preferences.getLong(KEY_OPEN_IAP_TIME, 0L)

    fun saveOpenIapTime() {
        preferences.edit().putLong(KEY_OPEN_IAP_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * A base URL ("http://127.0.0.1:8080/") that replaces scheme, host and port of every request
     * ApiProvider's clients send, e.g. for a local stub server; null sends requests as built.
     */
    val apiBaseUrlOverride: String?
        get() = getString("api_base_url_override") ?: System.getProperty("qrcode.reader.api_base_url")

    fun saveBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean = preferences.getBoolean(key, def)

    fun saveString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    /** Written synchronously, for values read right after by another screen. */
    fun saveStringCommit(key: String, value: String?) {
        preferences.edit().putString(key, value).commit()
    }

    fun getString(key: String, def: String? = null): String? = preferences.getString(key, def)

    fun saveInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, def: Int = 0): Int = preferences.getInt(key, def)

    private fun <T> fromJson(type: Class<T>, json: String?): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            MoshiUtil.moshi.adapter(type).fromJson(json)
        } catch (e: Exception) {
            null
        }
    }
}

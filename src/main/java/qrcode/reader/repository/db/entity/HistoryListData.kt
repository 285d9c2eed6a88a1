/*
 * Wraps history entries under the JSON key "list", defaulting to an empty list.
 */
package qrcode.reader.repository.db.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryListData(
        @Json(name = "list") @JvmField var historyEntities:List<HistoryEntity> = arrayListOf()
)

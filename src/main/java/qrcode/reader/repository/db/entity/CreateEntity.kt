package qrcode.reader.repository.db.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import com.google.zxing.client.result.ParsedResultType
import qrcode.reader.repository.model.QRCodeType

/**
 * A code the user created, stored in "createTable" and passed to the create and result screens as
 * a Parcelable. An id of 0 lets the database assign one on insert (see CreateDaoImpl).
 */
@Parcelize
@Entity(tableName = "createTable")
class CreateEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id") @JvmField val id: Int = 0,
    @ColumnInfo(name = "text") @JvmField var text: String? = null,
    @ColumnInfo(name = "timestamp") @JvmField var timestamp: Long? = null,
    @ColumnInfo(name = "type") @JvmField var type: QRCodeType? = null,
    @ColumnInfo(name = "code") @JvmField var code: String? = null,
    @ColumnInfo(name = "phoneNumber") @JvmField var phoneNumber: String? = null
) : Parcelable {
    /**
     * Selection state of the My Codes list; neither stored nor parceled.
     */
    @Ignore
    @IgnoredOnParcel
    var selected: Boolean = false

    override fun toString(): String {
        return "CreateEntity(id=$id, text=$text, timestamp=$timestamp, type=$type, code=$code, phoneNumber=$phoneNumber)"
    }

    /**
     * The code's title in My Codes: the same display value a scanned code of the matching kind
     * shows (SSID, contact name, address, "lat,lon", "number message", event summary...).
     */
    fun formatText(type: QRCodeType): String {
        if (type == QRCodeType.SPOTIFY) return text.orEmpty().removePrefix("spotify:search:").replace(";", " ")
        val parsedType = when (type) {
            QRCodeType.EMAIL -> ParsedResultType.EMAIL_ADDRESS
            QRCodeType.PHONE -> ParsedResultType.TEL
            QRCodeType.MESSAGE -> ParsedResultType.SMS
            QRCodeType.VCARD -> ParsedResultType.ADDRESSBOOK
            QRCodeType.GEO -> ParsedResultType.GEO
            QRCodeType.WIFI -> ParsedResultType.WIFI
            QRCodeType.CALENDAR -> ParsedResultType.CALENDAR
            QRCodeType.PRODUCT -> ParsedResultType.PRODUCT
            QRCodeType.TEXT, QRCodeType.CLIPBOARD -> ParsedResultType.TEXT
            else -> ParsedResultType.URI
        }
        return HistoryEntity(text = text, format = null, display = null, timestamp = timestamp, type = parsedType)
            .getDisplayValue(parsedType)
    }
}

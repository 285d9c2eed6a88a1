/*
 * Stores one scanned barcode as a row in the Room table "history" and also serves as a Moshi JSON
 * type and an Android Parcelable. Besides the stored fields, it derives a category label from the
 * barcode format, the parsed result type and URI prefixes, and a short display string per result
 * type. The otpauth helpers read the issuer, period and digits from TOTP URIs. writeToParcel and
 * ParcelCreator.createFromParcel must read and write the fields in the same order, using the same
 * presence flags.
 */
package qrcode.reader.repository.db.entity

import android.content.Context
import android.net.MailTo
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.Result
import com.google.zxing.client.result.VEventResultParser
import com.google.zxing.client.result.WifiResultParser
import com.squareup.moshi.JsonClass
import ezvcard.Ezvcard
import qrcode.barcode.qr.scanner.reader.scan.free.R
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Equality and hashing use only text, so two rows with different ids but the same scanned text
 * count as the same entry.
 */
@Entity(tableName = "history")
@JsonClass(generateAdapter = true)
class HistoryEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id") val historyId: Int = 0,
    @ColumnInfo(name = "text") val text: String?,
    @ColumnInfo(name = "format") val format: BarcodeFormat?,
    @ColumnInfo(name = "display") val display: String?,
    @ColumnInfo(name = "timestamp") var timestamp: Long?,
    @ColumnInfo(name = "type") var type: ParsedResultType?,
    @ColumnInfo(name = "product_name") var productName: String? = null,
    @ColumnInfo(name = "product_image") var productImage: String? = null,
    @ColumnInfo(name = "folder_name") var folderName: String? = null,
    @ColumnInfo(name = "folder_id") var folderId: Long? = null,
    @ColumnInfo(name = "item_count") var itemCount: String? = null
) : Parcelable {
    @Ignore
    var selected: Boolean = false

    @Ignore
    var checked: Boolean = false

    @Ignore
    var tempKey: String? = null

    /**
     * Group 1 is the first number and group 2 the second. The optional third number and the text
     * after '?' are matched but not used; for example "geo:48.1,11.5,30?z=10" gives "48.1" and
     * "11.5". The pattern is case-insensitive, so "GEO:" also matches.
     */
    @Ignore
    val geoPattern = Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE)

    override fun toString(): String {
        return "HistoryEntity(id=$historyId, text=$text, format=$format, display=$display, timestamp=$timestamp, type=$type, productName=$productName, productImage=$productImage, folderName=$folderName, folderId=$folderId, itemCount=$itemCount)"
    }

    /**
     * Computed on each read from format, type and text; nothing is cached.
     */
    val category: String get() {
        // Any format other than these two, including a null format (whose toString is "null"), is
        // labelled "PRODUCT" whatever the type.
        if (format.toString() == "QR_CODE" || format.toString() == "DATA_MATRIX"){

            // A null type or any unlisted type falls through to "TEXT".
            when (type) {
                ParsedResultType.ADDRESSBOOK -> {
                    return "VCARD"
                }
                ParsedResultType.EMAIL_ADDRESS -> {
                    return "EMAIL"
                }
                ParsedResultType.PRODUCT -> {
                    return "PRODUCT"
                }
                ParsedResultType.URI -> {

                    try {
                        return when {
                            text?.contains("facebook.com") == true -> "FACEBOOK"
                            text?.contains("twitter.com") == true -> "TWITTER"
                            text?.contains("youtu.be") == true -> "YOUTUBE"
                            text?.contains("instagram.com") == true -> "INSTAGRAM"
                            text?.startsWith("viber:") == true -> "VIBER"
                            text?.startsWith("whatsapp:") == true -> "WHATSAPP"
                            text?.startsWith("geo:") == true -> "GEO"
                            text?.startsWith("otpauth:") == true -> "OTPAUTH"
                            text?.startsWith("spotify:search:") == true -> "SPOTIFY"
                            else -> "URL"
                        }
                    } catch (e: Exception) {
                        return "URL"
                    }
                }
                ParsedResultType.TEXT -> {
                    // A spotify:search: payload can be parsed as plain text, so it is checked here
                    // as well as under URI.
                    return if (text?.startsWith("spotify:search:") == true) "SPOTIFY" else "TEXT"
                }
                ParsedResultType.GEO -> {
                    return "GEO"
                }
                ParsedResultType.TEL -> {
                    return "PHONE"
                }
                ParsedResultType.SMS -> {
                    return "MESSAGE"
                }
                ParsedResultType.CALENDAR -> {
                    return "CALENDAR"
                }
                ParsedResultType.WIFI -> {
                    return "WIFI"
                }
                else -> {
                    return "TEXT"
                }
            }
        }else{

            return "PRODUCT"
        }

    }

    fun getIssuer(context: Context, uri: String?): String? {
        if (uri != null) {
            if (uri.startsWith("otpauth:")) {
                try {
                    val parsedUri = Uri.parse(uri)
                    if (parsedUri.authority != null && "totp" == parsedUri.authority) {
                        var oauthUsername: String? = null
                        val path = parsedUri.path
                        if (path != null && path.startsWith("/")) {
                            // Drops the leading '/' and then strips spaces and control characters
                            // from both ends.
                            val trimmedPath = path.substring(1).trim { it <= ' ' }
                            if (!trimmedPath.isEmpty()) oauthUsername = trimmedPath
                        }
                        var oauthHost: String? = null
                        if (oauthUsername != null && oauthUsername.contains(":")) oauthHost = oauthUsername.substring(0, oauthUsername.indexOf(":"))
                        val successfulIssuer = parsedUri.getQueryParameter("issuer")
                        if (!successfulIssuer.isNullOrEmpty()) {
                            oauthHost = successfulIssuer
                        } else if (oauthHost == null || oauthHost.isEmpty()) {
                            oauthHost = context.getString(R.string.authenticator)
                        }
                        return oauthHost
                    }
                } catch (e: Exception) {
                }
            }
        }
        return ""
    }

    /**
     * Returns 0 when the period parameter is absent, the URI is not TOTP, or the value is not an
     * integer (toInt throws and the exception is swallowed). For example, "period=30" gives 30 and
     * "period=abc" gives 0.
     */
    fun parseTotpPeriod(uri: String?): Int {
        var res = 0
        if (uri != null) {
            if (uri.startsWith("otpauth:")) {
                try {
                    val parsedUri = Uri.parse(uri)
                    if (parsedUri.authority != null && "totp" == parsedUri.authority) {
                        val totpPeriod = parsedUri.getQueryParameter("period")
                        if (totpPeriod != null) res = totpPeriod.toInt()
                    }
                } catch (e: Exception) {
                }
            }
        }
        return res
    }

    /**
     * Same rules as parseTotpPeriod but for the digits parameter. For example, "digits=8" gives 8,
     * and a missing value gives 0.
     */
    fun parseTotpDigits(uri: String?): Int {
        var res = 0
        if (uri != null) {
            if (uri.startsWith("otpauth:")) {
                try {
                    val parsedUri = Uri.parse(uri)
                    if (parsedUri.authority != null && "totp" == parsedUri.authority) {
                        val totpDigits = parsedUri.getQueryParameter("digits")
                        if (totpDigits != null) res = totpDigits.toInt()
                    }
                } catch (e: Exception) {
                }
            }
        }
        return res
    }

    /**
     * The type parameter shadows the stored type property, so the caller chooses which branch
     * applies to the stored text.
     */
    fun getDisplayValue(type: ParsedResultType):String{
        when (type) {
            ParsedResultType.ADDRESSBOOK -> {
                // A null text becomes the string "null" here, which is not empty and goes on to
                // the vCard parser.
                val text = text.toString()
                if (text.isEmpty()) return ""
                val contactResult = Ezvcard.parse(text).first()
                // If the card has neither a given nor a family name, the raw vCard text is shown
                // instead.
                if (contactResult?.structuredName?.given.isNullOrEmpty() && contactResult?.structuredName?.family.isNullOrEmpty()) return text

                // A missing part becomes empty, so given "Ann" with no family name yields "Ann "
                // with a trailing space.
                return "${contactResult?.structuredName?.given ?: ""} ${contactResult?.structuredName?.family ?: ""}"
            }
            ParsedResultType.EMAIL_ADDRESS -> {
                var text = text
                // A mailto: URI returns its recipient field, or "" when it has none.
                if (MailTo.isMailTo(text)) {
                    val mailTo = MailTo.parse(text)
                    return mailTo.to ?: ""
                }
                if (text?.startsWith("MATMSG:TO:") == true) {
                    text = text.replace("MATMSG:TO", "MATMSG_TO")
                    val keyValues = text.split(";")
                    val resultMap = HashMap<String, String>()
                    Timber.d("text::${text}")
                    for (str in keyValues) {
                        val keyAndValue = str.split(":")
                        // Segments without a colon, such as the empty ones from ";;", are skipped.
                        // A value is cut at its second colon.
                        if (keyAndValue.size >= 2) resultMap[keyAndValue[0]] = keyAndValue[1]
                    }
                    return resultMap["MATMSG_TO"].toString()
                }

                return text.toString()
            }
            ParsedResultType.PRODUCT -> {
                return text.toString()
            }
            ParsedResultType.URI -> {
                val text = text
                if (text.isNullOrEmpty()) return ""
                try {
                    val uri = Uri.parse(text)
                    // Android's getQueryParameters throws on an opaque URI such as one without
                    // "//". The catch then returns the raw text, and a missing parameter also
                    // falls back to the raw text.
                    if (text.startsWith("viber:")) {
                        val number = uri.getQueryParameters("number")
                        return number.getOrNull(0) ?: text
                    } else if (text.startsWith("whatsapp:")) {
                        val number = uri.getQueryParameters("phone")
                        return number.getOrNull(0) ?: text
                    }
                }catch (e:Exception){
                    return text
                }
                return text
            }
            ParsedResultType.TEXT -> {
                return text.toString()
            }
            ParsedResultType.GEO -> {
                val text = text.toString()
                if (text.isEmpty())
                    return ""

                // The whole text must match, so any extra characters leave the raw text in place.
                // A match shows only "lat,lon".
                val m = geoPattern.matcher(text)
                Timber.d("hahhah____${text}")
                if (m.matches())
                    return "${m.group(1)},${m.group(2)}"
                return text
            }
            ParsedResultType.TEL -> {
                return text.toString()
            }
            ParsedResultType.SMS -> {
                // drop the scheme, then split the number from the message body
                val text = text?.substring(text.indexOf(":") + 1)
                var number = text.toString()
                var message: String? = null
                var delimiter = number.indexOf(':')
                // An '&' takes precedence over ':' as the split point. "sms:+123&body=Hi" gives
                // "+123" and "Hi", while "smsto:+123:Hello" gives "+123 Hello".
                if (number.contains("&")) {
                    delimiter = number.indexOf("&")
                }
                if (delimiter >= 0) {
                    message = number.substring(delimiter + 1)
                    if (message.contains("=")) {
                        message = message.substring(message.indexOf("=") + 1)
                    }
                    number = number.substring(0, delimiter)
                }
                // With no delimiter, the result is the number followed by a trailing space.
                return "$number ${message ?: ""}"
            }
            ParsedResultType.CALENDAR -> {
                val text = text
                if (text.isNullOrEmpty()) return ""

                // The stored text is wrapped in a ZXing Result tagged QR_CODE only so the parser
                // can run. A payload that is not a VEVENT yields null and so "".
                val calendarParsedResult = VEventResultParser().parse(Result(text,null,null,BarcodeFormat.QR_CODE))
                return calendarParsedResult?.summary ?: ""
            }
            ParsedResultType.WIFI -> {
                val text = text
                if (text.isNullOrEmpty()) return ""

                // The parser returns null unless the text is in WIFI: form, which gives "".
                val wifiCon = WifiResultParser().parse(Result(text,null,null,BarcodeFormat.QR_CODE))
                return wifiCon?.ssid?:""
            }
            else -> {
                return text.toString()
            }
        }
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Subclasses never compare equal to this class, because the runtime classes must match
        // exactly.
        if (javaClass != other?.javaClass) return false

        other as HistoryEntity

        return text == other.text
    }

    /**
     * Kept consistent with equals by hashing only text; a null text hashes to 0.
     */
    override fun hashCode(): Int {
        return text?.hashCode() ?: 0
    }


    /**
     * Each nullable non-string field is preceded by a 0/1 presence flag, and enums are written by
     * name. This order is the wire format that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(historyId)
        parcel.writeString(text)
        parcel.writeInt(if (format == null) 0 else 1)
        if (format != null) parcel.writeString(format.name)
        parcel.writeString(display)
        parcel.writeInt(if (timestamp == null) 0 else 1)
        if (timestamp != null) parcel.writeLong(timestamp!!)
        parcel.writeInt(if (type == null) 0 else 1)
        if (type != null) parcel.writeString(type!!.name)
        parcel.writeString(productName)
        parcel.writeString(productImage)
        parcel.writeString(folderName)
        parcel.writeInt(if (folderId == null) 0 else 1)
        if (folderId != null) parcel.writeLong(folderId!!)
        parcel.writeString(itemCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryEntity> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<HistoryEntity> {
        /**
         * Kotlin evaluates named arguments in the order written here, so this list must follow
         * writeToParcel exactly. An enum name that is not recognized makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): HistoryEntity {
            return HistoryEntity(
                historyId = parcel.readInt(),
                text = parcel.readString(),
                format = if (parcel.readInt() != 0) BarcodeFormat.valueOf(parcel.readString()!!) else null,
                display = parcel.readString(),
                timestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                type = if (parcel.readInt() != 0) ParsedResultType.valueOf(parcel.readString()!!) else null,
                productName = parcel.readString(),
                productImage = parcel.readString(),
                folderName = parcel.readString(),
                folderId = if (parcel.readInt() != 0) parcel.readLong() else null,
                itemCount = parcel.readString()
            )
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<HistoryEntity?> {
            return arrayOfNulls(size)
        }
    }
}

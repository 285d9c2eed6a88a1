/*
 * Gathers stateless helpers for a barcode scanner app. They convert between HMS scan type integers
 * and ZXing BarcodeFormat values, choose help and search links, pick a history list icon, and read
 * the clipboard and the device region. The object holds no state, so its methods can be called in
 * any order. toBarcodeFormat and toScanType map the same thirteen formats in opposite directions,
 * and each falls back to QR code for anything else. isSupportedFormat lists twelve of those
 * thirteen, leaving out CODABAR.
 */
package app.scan.util

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AndroidException
import android.util.TypedValue
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import com.huawei.hms.ml.scan.HmsScanBase
import java.util.Locale
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity

object BarcodeHelper {
    /**
     * Uses the system display metrics rather than a context's, so at density 2.0 an input of 8dp
     * returns 16px.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

    fun getAppVersionName(context: Context): String {
        return try {
            // A null versionName becomes "". A missing package throws NameNotFoundException, an
            // AndroidException subclass, which the catch also turns into "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: AndroidException) {
            ""
        }
    }

    /**
     * A null or unrecognised value matches no constant and falls to the else branch, so the caller
     * always gets QR_CODE rather than null.
     */
    @JvmStatic fun toBarcodeFormat(t: Int?): BarcodeFormat {
        return when (t) {
            HmsScanBase.AZTEC_SCAN_TYPE -> BarcodeFormat.AZTEC
            HmsScanBase.CODABAR_SCAN_TYPE -> BarcodeFormat.CODABAR
            HmsScanBase.CODE39_SCAN_TYPE -> BarcodeFormat.CODE_39
            HmsScanBase.CODE93_SCAN_TYPE -> BarcodeFormat.CODE_93
            HmsScanBase.CODE128_SCAN_TYPE -> BarcodeFormat.CODE_128
            HmsScanBase.DATAMATRIX_SCAN_TYPE -> BarcodeFormat.DATA_MATRIX
            HmsScanBase.EAN8_SCAN_TYPE -> BarcodeFormat.EAN_8
            HmsScanBase.EAN13_SCAN_TYPE -> BarcodeFormat.EAN_13
            HmsScanBase.ITF14_SCAN_TYPE -> BarcodeFormat.ITF
            HmsScanBase.PDF417_SCAN_TYPE -> BarcodeFormat.PDF_417
            HmsScanBase.UPCCODE_A_SCAN_TYPE -> BarcodeFormat.UPC_A
            HmsScanBase.UPCCODE_E_SCAN_TYPE -> BarcodeFormat.UPC_E
            HmsScanBase.QRCODE_SCAN_TYPE -> BarcodeFormat.QR_CODE
            else -> BarcodeFormat.QR_CODE
        }
    }

    fun getHelpUrl(type: BarcodeFormat?): String {
        val arrayList = listOf("de", "en", "es", "fr", "it", "ru", "zh-cn")
        // Only the language part of the default locale is used, so the region is ignored.
        var language = Locale.getDefault().language
        // Plain "zh" is rewritten to "zh-cn" so it matches the list entry. Any other language not
        // in the list, such as "pt", falls back to "en".
        if (language == "zh") {
            language = "zh-cn"
        }
        if (!arrayList.contains(language)) {
            language = "en"
        }
        // A null type, or a format with no entry here such as CODABAR or MAXICODE, yields an empty
        // string. UPC_A and UPC_E share one anchor.
        if (type != null) {
            return when (type) {
                BarcodeFormat.AZTEC -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/2d-barcodes/Default.aspx#Aztec%20Code"
                BarcodeFormat.CODE_39 -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#3%20of%209%20(Code%2039)"
                BarcodeFormat.CODE_93 -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear2/Default.aspx#Code93"
                BarcodeFormat.CODE_128 -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#Code%20128"
                BarcodeFormat.DATA_MATRIX -> "https://www.tec-it.com/$language/support/knowbase/symbologies/datamatrix/Default.aspx"
                BarcodeFormat.EAN_8 -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#EAN8"
                BarcodeFormat.EAN_13 -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#EAN13"
                BarcodeFormat.ITF -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#2%20of%205%20Interleaved"
                BarcodeFormat.PDF_417 -> "https://www.tec-it.com/$language/support/knowbase/symbologies/pdf417/Default.aspx"
                BarcodeFormat.QR_CODE -> "https://www.tec-it.com/$language/support/knowbase/symbologies/qrcode/Default.aspx"
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E -> "https://www.tec-it.com/$language/support/knowbase/barcode-overview/linear/Default.aspx#UPC%20Version%20A"
                else -> ""
            }
        }
        return ""
    }

    fun getCountryCode(context: Context): String {
        // From API 24 the first entry of the configuration's locale list is used; older releases
        // read the single locale field.
        val country = if (Build.VERSION.SDK_INT >= 24) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        // Each entry's second field is compared with the region after both are trimmed of spaces
        // and control characters. For example, an entry "44, GB" matches region GB and returns
        // "44".
        val stringArray = context.resources.getStringArray(R.array.CountryCodes)
        for (str in stringArray) {
            // Each entry has the form "<code>,<country>"
            val split = str.split(Regex(","))
            val s = split[1]
            val trim = s.trim { it <= ' ' }
            if (trim == country.country.trim { it <= ' ' }) {
                return split[0]
            }
        }
        // Reached when no entry matches, including when the locale has an empty region.
        return "1"
    }

    fun getHistoryIconRes(item: HistoryEntity): Int {
        // Linear formats always get the product icon whatever their parsed type. Only QR, Data
        // Matrix, Aztec, MaxiCode and PDF417 codes go on to the type-based choice below.
        return if (item.format !== BarcodeFormat.QR_CODE && item.format !== BarcodeFormat.DATA_MATRIX && item.format !== BarcodeFormat.AZTEC && item.format !== BarcodeFormat.MAXICODE && item.format !== BarcodeFormat.PDF_417) {
            R.drawable.icon_product
        } else when (item.type) {
            ParsedResultType.ADDRESSBOOK -> R.drawable.icon_vcard
            ParsedResultType.EMAIL_ADDRESS -> R.drawable.icon_email
            ParsedResultType.PRODUCT -> R.drawable.icon_product
            // Checks run in order and the first match wins. Host names are matched anywhere in the
            // text, while scheme-style prefixes must start it. A null text fails every check and
            // ends at the generic URL icon.
            ParsedResultType.URI -> try {
                val text = item.text
                if (text?.contains("facebook.com") == true) {
                    R.drawable.icon_facebook
                } else if (text?.contains("youtu.be") == true) {
                    R.drawable.icon_youtube
                } else if (text?.contains("twitter.com") == true) {
                    R.drawable.icon_twitter
                } else if (text?.contains("instagram.com") == true) {
                    R.drawable.icon_instagram
                } else if (text?.startsWith("viber:") == true) {
                    R.drawable.icon_viber
                } else if (text?.startsWith("whatsapp:") == true) {
                    R.drawable.icon_whatsapp
                } else if (text?.startsWith("geo:") == true) {
                    R.drawable.icon_geo
                } else if (text?.startsWith("otpauth:") == true) {
                    R.drawable.icon_otp_auth
                } else if (text?.startsWith("spotify:search:") == true) {
                    R.drawable.icon_spotify
                } else {
                    R.drawable.icon_url
                }
            } catch (e: Exception) {
                R.drawable.icon_url
            }
            // Plain text that starts with a spotify:search: prefix still gets the Spotify icon.
            ParsedResultType.TEXT -> if (item.text?.startsWith("spotify:search:") == true) {
                R.drawable.icon_spotify
            } else R.drawable.icon_text
            ParsedResultType.GEO -> R.drawable.icon_geo
            ParsedResultType.TEL -> R.drawable.icon_tel
            ParsedResultType.SMS -> R.drawable.icon_message
            ParsedResultType.CALENDAR -> R.drawable.icon_calendar
            // Any other parsed type reaches the final branch. That branch shows the QR icon only
            // when display equals the string "QR_CODE", and the default icon otherwise.
            ParsedResultType.WIFI -> R.drawable.icon_wifi
            else -> if (item.display == "QR_CODE") R.drawable.icon_qrcode else R.drawable.icon_default
        }
    }

    /**
     * A null or unmapped format, for example MAXICODE, returns the QR scan type.
     */
    fun toScanType(barcodeFormat: BarcodeFormat?): Int {
        return when (barcodeFormat) {
            BarcodeFormat.AZTEC -> HmsScanBase.AZTEC_SCAN_TYPE
            BarcodeFormat.CODABAR -> HmsScanBase.CODABAR_SCAN_TYPE
            BarcodeFormat.CODE_39 -> HmsScanBase.CODE39_SCAN_TYPE
            BarcodeFormat.CODE_93 -> HmsScanBase.CODE93_SCAN_TYPE
            BarcodeFormat.CODE_128 -> HmsScanBase.CODE128_SCAN_TYPE
            BarcodeFormat.DATA_MATRIX -> HmsScanBase.DATAMATRIX_SCAN_TYPE
            BarcodeFormat.EAN_8 -> HmsScanBase.EAN8_SCAN_TYPE
            BarcodeFormat.EAN_13 -> HmsScanBase.EAN13_SCAN_TYPE
            BarcodeFormat.ITF -> HmsScanBase.ITF14_SCAN_TYPE
            BarcodeFormat.PDF_417 -> HmsScanBase.PDF417_SCAN_TYPE
            BarcodeFormat.UPC_A -> HmsScanBase.UPCCODE_A_SCAN_TYPE
            BarcodeFormat.UPC_E -> HmsScanBase.UPCCODE_E_SCAN_TYPE
            BarcodeFormat.QR_CODE -> HmsScanBase.QRCODE_SCAN_TYPE
            else -> HmsScanBase.QRCODE_SCAN_TYPE
        }
    }

    fun getSearchUrl(countryCode: String?, urlName: String): String {
        // The table is rebuilt on every call. Keys are upper-case region codes and are compared
        // case-sensitively, so "de" falls back to the US links.
        return mapOf(
            "IT" to mapOf(
                "google" to "https://www.google.it",
                "googleShopping" to "https://www.google.it",
                "eBay" to "https://www.ebay.it",
                "amazon" to "https://www.amazon.it",
                "openFood" to "https://it.openfoodfacts.org"
            ),
            "DE" to mapOf(
                "google" to "https://www.google.de",
                "googleShopping" to "https://www.google.de",
                "eBay" to "https://www.ebay.de",
                "amazon" to "https://www.amazon.de",
                "openFood" to "https://de.openfoodfacts.org"
            ),
            "FR" to mapOf(
                "google" to "https://www.google.fr",
                "googleShopping" to "https://www.google.fr",
                "eBay" to "https://www.ebay.fr",
                "amazon" to "https://www.amazon.fr",
                "openFood" to "https://fr.openfoodfacts.org"
            ),
            "US" to mapOf(
                "google" to "https://www.google.com",
                "googleShopping" to "https://www.google.com",
                "eBay" to "https://www.ebay.com",
                "amazon" to "https://www.amazon.com",
                "openFood" to "https://us.openfoodfacts.org"
            )
        ).let { urls ->
            // Unknown country codes fall back to the US links
            val countryUrls = urls[countryCode] ?: urls["US"]
            // urlName must be one of the five service keys used in every country map.
            countryUrls?.get(urlName)
        }.toString()
    }

    fun getClipboardText(context: Context): String {
        // The cast relies on the clipboard service being returned as ClipboardManager.
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager.hasPrimaryClip()) {
            // Only the first item of the primary clip is read. Any further items are ignored.
            val primaryClip = clipboardManager.primaryClip
            if (primaryClip != null && primaryClip.itemCount > 0) {
                // Non-text clips, such as URIs or intents, have no text and lead to the empty
                // result.
                val text = primaryClip.getItemAt(0)?.text
                if (!text.isNullOrEmpty()) {
                    val str = text.toString()
                    if (str.isNotEmpty()) return str
                }
            }
        }
        // An empty string stands for "no usable clipboard text", whether there is no clip, no item
        // or only empty text.
        return ""
    }

    /**
     * Membership in the listed formats decides the result, so a null format returns false.
     */
    fun isSupportedFormat(format: BarcodeFormat?): Boolean {
        return listOf(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.AZTEC,
            BarcodeFormat.PDF_417,
            BarcodeFormat.CODE_128,
            BarcodeFormat.ITF,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E
        ).contains(format)
    }
}

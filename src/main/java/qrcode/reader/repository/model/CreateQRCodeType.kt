/*
 * Pairs an optional QRCodeType with an isPro flag and maps a type to its drawable and string
 * resource ids. The two lookups switch on their argument, not on the type property, so callers
 * pass the type explicitly. The class is Parcelable through a hand-written CREATOR and
 * writeToParcel, which must read and write the same values in the same order.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import qrcode.barcode.qr.scanner.reader.scan.free.R

data class CreateQRCodeType(var type: QRCodeType? = null, var isPro: Boolean = false) :
    Parcelable {

    /**
     * Maps its argument to a drawable id, for example QRCodeType.WIFI gives
     * R.drawable.img_create_wifi; a null argument or any unlisted constant yields null.
     */
    @DrawableRes
    fun getImage(type: QRCodeType?): Int? {
        return when (type) {
            QRCodeType.TEXT -> R.drawable.img_create_text
            QRCodeType.URL -> R.drawable.img_create_url
            QRCodeType.EMAIL -> R.drawable.img_create_email
            QRCodeType.PHONE -> R.drawable.img_create_phone
            QRCodeType.MESSAGE -> R.drawable.img_create_message
            QRCodeType.VCARD -> R.drawable.img_create_vcard
            QRCodeType.GEO -> R.drawable.img_create_geo
            QRCodeType.WIFI -> R.drawable.img_create_wifi
            QRCodeType.CLIPBOARD -> R.drawable.img_create_clipboard
            QRCodeType.FACEBOOK -> R.drawable.img_create_facebook
            QRCodeType.INSTAGRAM -> R.drawable.img_create_instagram
            QRCodeType.SPOTIFY -> R.drawable.img_create_spotifi
            QRCodeType.VIBER -> R.drawable.img_create_viber
            QRCodeType.TWITTER -> R.drawable.img_create_twitter
            QRCodeType.YOUTUBE -> R.drawable.img_create_youtube
            QRCodeType.WHATSAPP -> R.drawable.img_create_whatsapp
            QRCodeType.CALENDAR -> R.drawable.img_create_calendar
            else -> null
        }
    }

    /**
     * Same lookup as getImage but for string ids, so a new QRCodeType needs a branch in both
     * methods or one of them returns null.
     */
    @StringRes
    fun getTextString(type: QRCodeType?): Int? {
        return when (type) {
            QRCodeType.TEXT -> R.string.text
            QRCodeType.URL -> R.string.url
            QRCodeType.EMAIL -> R.string.email
            QRCodeType.PHONE -> R.string.phone
            QRCodeType.MESSAGE -> R.string.message
            QRCodeType.VCARD -> R.string.vcard
            QRCodeType.GEO -> R.string.geo
            QRCodeType.WIFI -> R.string.wifi
            QRCodeType.CLIPBOARD -> R.string.clipboard
            QRCodeType.FACEBOOK -> R.string.facebook
            QRCodeType.INSTAGRAM -> R.string.instagram
            QRCodeType.SPOTIFY -> R.string.spotifi
            QRCodeType.VIBER -> R.string.viber
            QRCodeType.TWITTER -> R.string.twitter
            QRCodeType.YOUTUBE -> R.string.youtube
            QRCodeType.WHATSAPP -> R.string.whatsapp
            QRCodeType.CALENDAR -> R.string.calendar
            else -> null
        }
    }

    companion object CREATOR : Parcelable.Creator<CreateQRCodeType> {
        /**
         * Reads a presence int first; nonzero means the enum name follows and goes through
         * valueOf, which throws for a name that is not a QRCodeType constant. A second int then
         * gives isPro.
         */
        override fun createFromParcel(parcel: Parcel) = CreateQRCodeType(
            type = if (parcel.readInt() != 0) QRCodeType.valueOf(parcel.readString()!!) else null,
            isPro = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<CreateQRCodeType?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and then the enum name, or only 0 when type is null, which matches the presence
        // int that createFromParcel reads.
        type?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        // isPro goes last as 1 or 0, after the type values.
        parcel.writeInt(if (isPro) 1 else 0)
    }

    override fun describeContents() = 0
}

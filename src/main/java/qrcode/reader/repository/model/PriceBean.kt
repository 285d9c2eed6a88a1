/*
 * Holds a price as a currency id and a value string, read from the JSON names "@currencyId" and
 * "__value__", and is parcelable for passing between Android components. writeToParcel writes
 * currencyId then value, and createFromParcel reads them back in that order, so the two must
 * change together.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PriceBean(
    @Json(name = "@currencyId")
    var currencyId: String? = null,

    @Json(name = "__value__")
    var value: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(currencyId)
        parcel.writeString(value)
    }

    class Creator : Parcelable.Creator<PriceBean> {
        override fun createFromParcel(source: Parcel): PriceBean {
            val pb = PriceBean(
        source.readString(),
        source.readString())

            return pb
        }

        override fun newArray(size: Int): Array<PriceBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceBean> = Creator()
    }
}

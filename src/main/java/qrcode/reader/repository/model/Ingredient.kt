package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ingredient
 * - qrcode.reader.repository.model.Ingredient
 *
 * - qrcode.reader
 */
@JsonClass(generateAdapter = true)
class Ingredient(
    @Json(name = "id")
    var id: String? = null,
    @Json(name = "percent")
    var percent: String? = null,
    @Json(name = "text")
    var text: String? = null
) : Parcelable {

    override fun describeContents() = 0

    // ProductModel writes and reads Ingredient records inline, so the Creator is called from
    // Kotlin; written by hand, since a @Parcelize CREATOR is not visible to Kotlin code.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(percent)
        parcel.writeString(text)
    }

    class Creator : Parcelable.Creator<Ingredient> {
        override fun createFromParcel(parcel: Parcel): Ingredient {
            return Ingredient(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Ingredient?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ingredient> = Creator()
    }
}

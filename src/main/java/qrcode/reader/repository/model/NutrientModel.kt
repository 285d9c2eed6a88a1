/*
 * Holds one nutrient's level, weight and text as nullable strings, read from JSON by name and
 * passed between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * must keep the same field order, level, weight, text, or values land in the wrong property.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NutrientModel(
    @Json(name = "level")
    var level: String? = null,

    @Json(name = "weight")
    var weight: String? = null,

    @Json(name = "text")
    var text: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(level)
        parcel.writeString(weight)
        parcel.writeString(text)
    }

    class Creator : Parcelable.Creator<NutrientModel> {
        override fun createFromParcel(source: Parcel): NutrientModel {
            val nm = NutrientModel(
        source.readString(),
        source.readString(),
        source.readString())
            return nm
        }

        override fun newArray(size: Int): Array<NutrientModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NutrientModel> = Creator()
    }
}

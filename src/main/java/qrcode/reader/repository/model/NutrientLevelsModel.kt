/*
 * Carries each nutrient's amount and unit as a pair of nullable strings, mapped from hyphenated
 * JSON keys such as saturated-fat_unit through the @Json names, and moves them between components
 * as a Parcel. writeToParcel and Creator.createFromParcel form a pair that must agree on position:
 * the writer emits the fields in a fixed sequence, and the reader passes the same count of
 * readString results straight into the constructor. CREATOR is the entry point Android uses to
 * rebuild the object.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nutrient values of a product as the food-facts API sends them: each nutrient with its unit, all
 * optional strings. Read and written by NutrientLevelsModelJsonAdapter; parceled inside
 * ProductModel, the 28 strings in declaration order.
 */
@JsonClass(generateAdapter = true)
class NutrientLevelsModel(
    @Json(name = "fat")
    var fat: String? = null,
    @Json(name = "fat_unit")
    var fatUnit: String? = null,
    @Json(name = "salt")
    var salt: String? = null,
    @Json(name = "salt_unit")
    var saltUnit: String? = null,
    @Json(name = "saturated-fat")
    var saturatedFat: String? = null,
    @Json(name = "saturated-fat_unit")
    var saturatedFatUnit: String? = null,
    @Json(name = "sugars")
    var sugars: String? = null,
    @Json(name = "sugars_unit")
    var sugarsUnit: String? = null,
    @Json(name = "sodium")
    var sodium: String? = null,
    @Json(name = "sodium_unit")
    var sodiumUnit: String? = null,
    @Json(name = "trans-fat")
    var transFat: String? = null,
    @Json(name = "trans-fat_unit")
    var transFatUnit: String? = null,
    @Json(name = "vitamin-a")
    var vitamina: String? = null,
    @Json(name = "vitamin-a_unit")
    var vitaminaUnit: String? = null,
    @Json(name = "vitamin-c")
    var vitaminc: String? = null,
    @Json(name = "vitamin-c_unit")
    var vitamincUnit: String? = null,
    @Json(name = "proteins")
    var proteins: String? = null,
    @Json(name = "proteins_unit")
    var proteinsUnit: String? = null,
    @Json(name = "iron")
    var iron: String? = null,
    @Json(name = "iron_unit")
    var ironUnit: String? = null,
    @Json(name = "fiber")
    var fiber: String? = null,
    @Json(name = "fiber_unit")
    var fiberUnit: String? = null,
    @Json(name = "calcium")
    var calcium: String? = null,
    @Json(name = "calcium_unit")
    var calciumUnit: String? = null,
    @Json(name = "carbohydrates")
    var carbohydrates: String? = null,
    @Json(name = "carbohydrates_unit")
    var carbohydratesUnit: String? = null,
    @Json(name = "cholesterol")
    var cholesterol: String? = null,
    @Json(name = "cholesterol_unit")
    var cholesterolUnit: String? = null
) : Parcelable {

    // 0 because only strings are written, never file descriptors.
    override fun describeContents() = 0

    // A null field is written as a null string and read back as null, so absent nutrients survive
    // the round trip; the write sequence here is the contract createFromParcel reads by.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fat)
        parcel.writeString(fatUnit)
        parcel.writeString(salt)
        parcel.writeString(saltUnit)
        parcel.writeString(saturatedFat)
        parcel.writeString(saturatedFatUnit)
        parcel.writeString(sugars)
        parcel.writeString(sugarsUnit)
        parcel.writeString(sodium)
        parcel.writeString(sodiumUnit)
        parcel.writeString(transFat)
        parcel.writeString(transFatUnit)
        parcel.writeString(vitamina)
        parcel.writeString(vitaminaUnit)
        parcel.writeString(vitaminc)
        parcel.writeString(vitamincUnit)
        parcel.writeString(proteins)
        parcel.writeString(proteinsUnit)
        parcel.writeString(iron)
        parcel.writeString(ironUnit)
        parcel.writeString(fiber)
        parcel.writeString(fiberUnit)
        parcel.writeString(calcium)
        parcel.writeString(calciumUnit)
        parcel.writeString(carbohydrates)
        parcel.writeString(carbohydratesUnit)
        parcel.writeString(cholesterol)
        parcel.writeString(cholesterolUnit)
    }

    class Creator : Parcelable.Creator<NutrientLevelsModel> {
        override fun createFromParcel(parcel: Parcel): NutrientLevelsModel {
            // Arguments are matched by position, not by name: the third readString becomes salt
            // because salt is written third. A new field needs a write and a read at the same
            // place, or every later value lands in the wrong property.
            return NutrientLevelsModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used by Parcel when it reads arrays of this type; the slots start null and are filled by
         * createFromParcel.
         */
        override fun newArray(size: Int): Array<NutrientLevelsModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NutrientLevelsModel> = Creator()
    }
}

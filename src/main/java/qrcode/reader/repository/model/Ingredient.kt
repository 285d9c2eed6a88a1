package qrcode.reader.repository.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Ingredient
 * - qrcode.reader.repository.model.Ingredient
 *
 * - qrcode.reader
 */
@Parcelize
@JsonClass(generateAdapter = true)
class Ingredient(
    @Json(name = "id")
    var id: String? = null,
    @Json(name = "percent")
    var percent: String? = null,
    @Json(name = "text")
    var text: String? = null
) : Parcelable

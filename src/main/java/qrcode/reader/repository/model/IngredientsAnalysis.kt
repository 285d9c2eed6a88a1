package qrcode.reader.repository.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * IngredientsAnalysis
 * - qrcode.reader.repository.model.IngredientsAnalysis
 *
 * - qrcode.reader
 */
@Parcelize
@JsonClass(generateAdapter = true)
class IngredientsAnalysis(
    @Json(name = "tag")
    var tag: String? = null,
    @Json(name = "color")
    var color: Int? = null
) : Parcelable

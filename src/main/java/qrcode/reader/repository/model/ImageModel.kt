package qrcode.reader.repository.model

import android.graphics.drawable.Drawable
import com.squareup.moshi.JsonClass

/**
 * ImageModel
 * - qrcode.reader.repository.model.ImageModel
 *
 * - qrcode.reader
 */
@JsonClass(generateAdapter = true)
data class ImageModel(
    var image: Drawable? = null,
    var isShowDelete: Boolean = false,
    var imagePath: String? = null
)

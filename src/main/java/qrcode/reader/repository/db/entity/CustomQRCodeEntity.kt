/*
 * Holds one custom QR code style row, keyed by id: a foreground and a background color and two
 * image path strings. Room persists the constructor fields, while timestamp lives only in memory
 * and in the JSON handled by the generated adapter.
 */
package qrcode.reader.repository.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "custom_qrcode")
@JsonClass(generateAdapter = true)
class CustomQRCodeEntity (
    @PrimaryKey
    @ColumnInfo(name = "id")
    @JvmField val id : Long? = null,

    @ColumnInfo(name = "frontColor")
    @JvmField var frontColor : Int?,

    @ColumnInfo(name = "backColor")
    @JvmField var backColor : Int?,

    @ColumnInfo(name = "logoImage")
    @JvmField var logoImage : String?,

    @ColumnInfo(name = "backImage")
    @JvmField var backImage : String?,
) {
    /**
     * Not a column, so it starts at -1 on every entity Room loads until something assigns it.
     */
    @Ignore
    var timestamp = -1L

    /**
     * Compares only the five stored fields, so two instances that differ only in timestamp are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomQRCodeEntity) return false

        if (id != other.id) return false
        if (frontColor != other.frontColor) return false
        if (backColor != other.backColor) return false
        if (logoImage != other.logoImage) return false
        if (backImage != other.backImage) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for null, so an all-null entity hashes to 0 and stays
        // consistent with equals.
        var result = id.hashCode()
        result = 31 * result + frontColor.hashCode()
        result = 31 * result + backColor.hashCode()
        result = 31 * result + logoImage.hashCode()
        result = 31 * result + backImage.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomQRCodeEntity(id=$id, " +
                "frontColor=$frontColor, " +
                "backColor=$backColor, " +
                "logoImage=$logoImage, " +
                "backImage=$backImage)"
    }


}

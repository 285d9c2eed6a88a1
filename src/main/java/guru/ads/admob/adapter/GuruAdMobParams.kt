/*
 * Holds server parameters mapped by Gson: an AdMob ad unit ID and an amz slot ID.
 */
package guru.ads.admob.adapter

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GuruAdMobParams(
    @SerializedName("admob_unit") val admobUnitId: String,
    @SerializedName("amz_slot") val amzSlotId: String,
)

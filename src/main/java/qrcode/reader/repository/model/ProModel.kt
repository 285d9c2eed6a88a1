/*
 * Parcelable pair of optional string resource IDs, title and dec, each flattened into the parcel
 * as a presence flag followed by the value when there is one.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

data class ProModel(@StringRes var title: Int? = null,@StringRes var dec:Int? = null):Parcelable{

    /**
     * Writes title and then dec, each as 1 plus the ID or as a lone 0; for example, title=5 and
     * dec=null gives the ints 1, 5, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        title?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }


        dec?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
       return 0
    }

    companion object CREATOR : Parcelable.Creator<ProModel> {
        override fun createFromParcel(parcel: Parcel): ProModel {
            // Arguments are evaluated left to right, so the flags and values are read in the same
            // order writeToParcel wrote them.
            return ProModel(
                if(parcel.readInt() == 0) null else parcel.readInt(),
                if(parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ProModel?> {
            return arrayOfNulls(size)
        }
    }
}

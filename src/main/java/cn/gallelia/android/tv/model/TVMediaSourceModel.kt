/*
 * Carries a video's type, URIs, name, ids, duration and extra parameters, and can pass between
 * Android components as a Parcelable or be written with Java serialization.
 */
package cn.gallelia.android.tv.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TVMediaSourceModel(
    var vidioType: Int? = 0,
    var vidioUri: String? = "",
    var videoName: String? = "",
    var imageUri: String? = "",
    var lessionId: String? = "",
    var corseId: String? = "",
    var duration: Double? = 0.0,
    var extParam: String? = "",
    var encryptVersion: String? = ""
) : Parcelable, Serializable {
    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the nullable Int and Double so that a null survives the round
        // trip; readValue returns it and the safe cast keeps it null.
        parcel.writeValue(vidioType)
        parcel.writeString(vidioUri)
        parcel.writeString(videoName)
        parcel.writeString(imageUri)
        parcel.writeString(lessionId)
        parcel.writeString(corseId)
        parcel.writeValue(duration)
        parcel.writeString(extParam)
        parcel.writeString(encryptVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework finds this companion by the name CREATOR and uses it to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<TVMediaSourceModel> {
        override fun createFromParcel(parcel: Parcel): TVMediaSourceModel {
            return TVMediaSourceModel(parcel)
        }

        override fun newArray(size: Int): Array<TVMediaSourceModel?> {
            return arrayOfNulls(size)
        }
    }
}

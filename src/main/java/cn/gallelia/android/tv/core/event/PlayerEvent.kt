/*
 * Carries a list of media sources together with a PlaybackType code, and can be written to and
 * rebuilt from a Parcel.
 */
package cn.gallelia.android.tv.core.event

import android.os.Parcel
import android.os.Parcelable
import cn.gallelia.android.tv.model.TVMediaSourceModel

data class PlayerEvent(
    val resourceModels: List<TVMediaSourceModel>,
    val type: Int
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them, typed list first and then the type
     * int; changing either order corrupts the read.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(TVMediaSourceModel.CREATOR),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(resourceModels)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Parcelable requires that name for rebuilding
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<PlayerEvent> {
        override fun createFromParcel(parcel: Parcel): PlayerEvent {
            return PlayerEvent(parcel)
        }

        override fun newArray(size: Int): Array<PlayerEvent?> {
            return arrayOfNulls(size)
        }
    }
}

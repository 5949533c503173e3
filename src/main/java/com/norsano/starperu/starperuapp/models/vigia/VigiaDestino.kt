/*
 * Carries a destination's IATA code, id and name between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, or the values come back
 * mixed up.
 */
package com.norsano.starperu.starperuapp.models.vigia

import android.os.Parcel
import android.os.Parcelable

class VigiaDestino(val iata: String?, val id: Int, val nombre: String?) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iata)
        parcel.writeInt(id)
        parcel.writeString(nombre)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which is why the companion
     * object has that name.
     */
    companion object CREATOR : Parcelable.Creator<VigiaDestino> {
        override fun createFromParcel(parcel: Parcel): VigiaDestino {
            return VigiaDestino(parcel)
        }

        override fun newArray(size: Int): Array<VigiaDestino?> {
            return arrayOfNulls(size)
        }
    }

}

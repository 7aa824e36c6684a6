/*
 * A deeplink target: a screen, three string parameters and optional JSON variables, made
 * Parcelable. The variables cross the Parcel as text and are parsed back into a JsonObject on
 * read, so text that is not a JSON object makes the read throw.
 */
package co.classplus.app.data.model.common.deeplink

import android.os.Parcel
import android.os.Parcelable
import request.RequestParams
import com.google.gson.JsonParser

class DeeplinkModel() : Parcelable {
    var screen: String? = null
    var paramOne: String? = null
    var paramTwo: String? = null
    var paramThree: String? = null
    var variables: RequestParams? = null

    constructor(parcel: Parcel) : this() {
        screen = parcel.readString()
        paramOne = parcel.readString()
        paramTwo = parcel.readString()
        paramThree = parcel.readString()
        // Reads in the same order as writeToParcel; a null string leaves variables null.
        variables = parcel.readString()?.let { RequestParams(JsonParser.parseString(it).asJsonObject) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(screen)
        parcel.writeString(paramOne)
        parcel.writeString(paramTwo)
        parcel.writeString(paramThree)
        // Null variables are written as a null string, which the Parcel constructor turns back
        // into null.
        parcel.writeString(variables?.toString())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeeplinkModel> {
        override fun createFromParcel(parcel: Parcel) = DeeplinkModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DeeplinkModel>(size)
    }
}

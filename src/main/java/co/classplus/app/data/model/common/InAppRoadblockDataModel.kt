/*
 * A roadblock's name, close-button flag, category, deeplink and image, made Parcelable so it can
 * go into a Bundle or Intent. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The nullable Boolean and Int go through writeValue and readValue,
 * which keep null, something writeInt cannot do.
 */
package co.classplus.app.data.model.common

import android.os.Parcel
import android.os.Parcelable
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

class InAppRoadblockDataModel(
    var roadblockName: String? = null,
    var closeButton: Boolean? = null,
    var roadblockCategoryId: Int? = null,
    var deeplinkModel: DeeplinkModel? = null,
    var imageUrl: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readParcelable(DeeplinkModel::class.java.classLoader),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roadblockName)
        parcel.writeValue(closeButton)
        parcel.writeValue(roadblockCategoryId)
        parcel.writeParcelable(deeplinkModel, flags)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR yields the static CREATOR field that the platform looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<InAppRoadblockDataModel> {
        override fun createFromParcel(parcel: Parcel) = InAppRoadblockDataModel(parcel)

        override fun newArray(size: Int): Array<InAppRoadblockDataModel?> = arrayOfNulls(size)
    }
}

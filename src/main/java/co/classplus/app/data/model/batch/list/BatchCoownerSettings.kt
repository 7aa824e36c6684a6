/*
 * Two permission Ints that can travel in a Parcel. writeToParcel and createFromParcel must keep
 * the same order, homework first and then student, because the Ints are read by position straight
 * into the constructor.
 */
package co.classplus.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable

class BatchCoownerSettings(
    var homeworkManagementPermission: Int = 0,
    var studentManagementPermission: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(homeworkManagementPermission)
        parcel.writeInt(studentManagementPermission)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BatchCoownerSettings> {
            // Kotlin evaluates arguments left to right, so the first readInt fills
            // homeworkManagementPermission.
            override fun createFromParcel(parcel: Parcel) = BatchCoownerSettings(parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<BatchCoownerSettings>(size)
        }
    }
}

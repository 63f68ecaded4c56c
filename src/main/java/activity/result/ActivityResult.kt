/*
 * Wraps an activity's result code and optional Intent so they can travel through a Parcel. The
 * secondary constructor reads fields in the order writeToParcel writes them (result code, a
 * presence flag, then the Intent only when the flag is nonzero), CREATOR exposes that constructor
 * to the Parcelable machinery, and toString uses the companion helper to print the standard codes
 * by name.
 */
package activity.result

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
class ActivityResult(
    val resultCode: Int,

    val data: Intent?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) {
            null
        } else {
            Intent.CREATOR.createFromParcel(parcel)
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ActivityResult{" +
                "resultCode=" + a(resultCode) +
                ", data=" + data +
                '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // A flag tells the reader whether an Intent follows.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * Maps RESULT_CANCELED (0) and RESULT_OK (-1) to their names; any other code, for example
         * 5, comes back as "5".
         */
        fun a(code: Int): String {
            return when (code) {
                Activity.RESULT_CANCELED -> "RESULT_CANCELED"
                Activity.RESULT_OK -> "RESULT_OK"
                else -> code.toString()
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> =
            object : Parcelable.Creator<ActivityResult> {
                override fun createFromParcel(parcel: Parcel) =
                    ActivityResult(parcel)
                override fun newArray(size: Int) =
                    arrayOfNulls<ActivityResult>(size)
            }
    }
}

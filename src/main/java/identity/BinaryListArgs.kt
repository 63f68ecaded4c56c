package identity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An app of an owner: the owner's name and the package name. */
@Parcelize
data class BinaryListArgs(val ownerName: String, val appName: String) : Parcelable

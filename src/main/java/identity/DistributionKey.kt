package identity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A distribution by its access key. */
@Parcelize
data class DistributionKey(val id: String) : Parcelable

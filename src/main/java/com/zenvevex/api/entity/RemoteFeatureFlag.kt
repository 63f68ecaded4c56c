/*
 * Turns feature flag names into typed, parcelable values. The two known flags are singletons, and
 * any other name is kept inside Unknown so it still survives parceling.
 */
package com.zenvevex.api.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Locale

sealed class RemoteFeatureFlag : Parcelable {
    abstract val value: String

    @Parcelize
    object DeviceCapture: RemoteFeatureFlag() {
        override val value: String = "capture"
    }

    @Parcelize
    object ReplayCapture: RemoteFeatureFlag() {
        override val value: String = "replay_capture"
    }

    @Parcelize
    data class Unknown(override val value: String): RemoteFeatureFlag()

    companion object {
        fun from(value: String): RemoteFeatureFlag {
            // Lowercasing with Locale.US makes "CAPTURE" match DeviceCapture and stores "Replay_X"
            // as Unknown("replay_x"), whatever the device locale is.
            return when (value.lowercase(Locale.US)) {
                DeviceCapture.value -> DeviceCapture
                ReplayCapture.value -> ReplayCapture
                else -> Unknown(value.lowercase(Locale.US))
            }
        }
    }
}

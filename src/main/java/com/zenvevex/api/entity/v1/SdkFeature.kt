/*
 * Models the SDK features a build can report, each with a wire string and the remote flags that
 * gate it. Known features are singleton objects, and any other string becomes Unsupported. The
 * from function maps a string to a feature, checking only the set that decode builds from a
 * bitmask.
 */
package com.zenvevex.api.entity.v1

import android.os.Parcelable
import com.zenvevex.api.entity.RemoteFeatureFlag
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Locale

sealed class SdkFeature : Parcelable {
    abstract val value: String
    abstract val controlledBy: Set<RemoteFeatureFlag>

    @Parcelize
    object ExposeBuildMessage : SdkFeature() {
        @IgnoredOnParcel
        override val value: String = "update_message_of_build"
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> = emptySet() // always enabled
    }

    @Parcelize
    object SerializedCustomException : SdkFeature() {
        @IgnoredOnParcel
        override val value: String = "serialized_exception"
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> = emptySet() // always enabled
    }

    @Parcelize
    object LogcatBundle : SdkFeature() {
        @IgnoredOnParcel
        override val value: String = "logcat_bundle"
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> = emptySet() // always enabled
    }

    @Parcelize
    object StreamedLogcat : SdkFeature() {
        @IgnoredOnParcel
        override val value: String = "streamed_logcat"
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> = emptySet() // always enabled
    }

    @Parcelize
    object DeviceCapture : SdkFeature() {
        @IgnoredOnParcel
        override val value: String = "device_capture"
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> = setOf(RemoteFeatureFlag.DeviceCapture)
    }

    @Parcelize
    data class Unsupported internal constructor(override val value: String) : SdkFeature() {
        @IgnoredOnParcel
        override val controlledBy: Set<RemoteFeatureFlag> =
            setOf(RemoteFeatureFlag.Unknown("this flag is just a stub to avoid matches"))
    }

    companion object {
        /**
         * Lowercasing with Locale.US makes matching ignore case whatever the device locale is; a
         * string not in ALL_SDK_FEATURES yields Unsupported carrying the lowercased string.
         */
        fun from(value: String): SdkFeature = value.lowercase(Locale.US).let { flag ->
            ALL_SDK_FEATURES.firstOrNull { it.value == flag } ?: Unsupported(flag)
        }

        /**
         * 19 is 0b10011, so decode adds ExposeBuildMessage, SerializedCustomException and
         * DeviceCapture but not LogcatBundle or StreamedLogcat, and from turns those two strings
         * into Unsupported. NONE builds the set without locking.
         */
        val ALL_SDK_FEATURES by lazy(LazyThreadSafetyMode.NONE) {
            decode(19)
        }

        /**
         * Each bit, lowest first, adds one feature, and bits above the fifth are ignored; 0 gives
         * an empty set.
         */
        fun decode(flag: Int): Set<SdkFeature> {
            return HashSet<SdkFeature>().apply {
                if (flag and 0b00001 == 0b00001) add(ExposeBuildMessage)
                if (flag and 0b00010 == 0b00010) add(SerializedCustomException)
                if (flag and 0b00100 == 0b00100) add(LogcatBundle)
                if (flag and 0b01000 == 0b01000) add(StreamedLogcat)
                if (flag and 0b10000 == 0b10000) add(DeviceCapture)
            }
        }
    }
}

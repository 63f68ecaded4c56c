package app.deploy

import com.zenvevex.api.entity.v1.SdkFeature

/**
 * Combined attribute set of a package data from PackageManager and ZenveVex.
 */
sealed class PackageData {

    /**
     * Both variants carry on-device attributes; only ViaZenveVex, backed by a store record, also
     * carries active SDK features.
     */
    abstract val attributeSet: PackageAttributeSet

    /**
     * This app is available at ZenveVex.
     */
    data class ViaZenveVex(
        override val attributeSet: OnDeviceDistributionAttributeSet,
        val activeSdkFeatures: Set<SdkFeature>,
    ) : PackageData()

    /**
     * This app lacks the available info at ZenveVex.
     */
    data class ViaOther(
        override val attributeSet: OnDeviceExternalAttributeSet,
    ) : PackageData()
}

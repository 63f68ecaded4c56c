/*
 * Checks a package's target SDK version against a floor taken from the attribute source. Provider
 * builds a factory only when its own SDK level and the source's target are both 23 or more, and
 * uses that target as minSdk.
 */
package transfer

import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Fails a transfer whose target SDK version is lower than [minSdk] and below 23.
 */
class MinSdkFactory(private val minSdk: Int): TransferFactory {
    override fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult? {
        targetPackageAttributeSet.targetSdkVersion()?.let { targetSdkVersion ->
            return if (targetSdkVersion >= minSdk) {
                null
            } else if (isSupported(targetSdkVersion)) {
                null
            } else {
                TransferResult.Failed
            }
        }
        return null
    }

    object Provider: TransferFactory.Factory<MinSdkFactory> {
        fun sdkInt(): Int = sdkIntOf(this)

        override fun create(attributeSource: PackageAttributeSet?): MinSdkFactory? {
            return if(isSupported(sdkInt()) && attributeSource != null) {
                val targetSdkVersion = attributeSource.targetSdkVersion()
                if(isSupported(targetSdkVersion)) {
                    MinSdkFactory(targetSdkVersion)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    companion object {
        private fun isSupported(sdk: Int): Boolean = sdk >= 23
    }
}

/*
 * Decides, per consent prompt, whether it must be shown now. isRequired runs a fixed chain: the
 * companion's boot check (force flag, account presence, install time against a threshold), then
 * isSkippable, then the stored agreement under trackingKey, and finally the subclass's
 * internalIsRequired. createTargets builds the default list with the launch agreement first and
 * the terms update second, the latter only when an account id is given. Subclasses are data
 * classes, so the force flag changes by copying, never by mutation.
 */
package com.zenvevex.presentation.interrupt

import android.content.Context
import app.deploy.PackageAttributes
import app.deploy.SdkInstance
import logging.AppLogHub
import app.preference.AgreementPreferences
import app.terms.ApiClient
import app.terms.ApiSuccess

sealed class ApprovalTarget(val key: String) {
    abstract val accountId: String?
    abstract val forceRequired: Boolean
    abstract val trackingKey: String
    abstract val newUserThreshold: Long
    abstract fun withForceRequired(): ApprovalTarget
    abstract fun withoutForceRequired(): ApprovalTarget
    /**
     * Bit set read by checkBootCondition: the low two bits pick existing or new users, bits 4 and
     * 8 pick signed-in or signed-out users, and 0 applies no filter.
     */
    abstract val targetUserSegment: Int

    /**
     * Whether the target should be handled as required
     */
    suspend fun isRequired(context: Context): Boolean {
        // A non-null answer wins outright, so forceRequired yields true before isSkippable or
        // stored consent are consulted.
        checkBootCondition(
            accountId = accountId,
            bootAttributeSet = SdkInstance.create(context).bootAttributeSet,
            forceRequired = forceRequired,
            targetUserSegment = targetUserSegment,
            newUserThreshold = newUserThreshold,
        )?.also {
            return it
        }

        if (isSkippable) {
            return false
        }

        // While the preferences report isWriting the answer is false; otherwise the subclass
        // decides from the same preferences object.
        AgreementPreferences.open(context, trackingKey)
            .also { if (it.isWriting) return false }
            .also { return internalIsRequired(context, it) }
    }

    internal abstract suspend fun internalIsRequired(context: Context, agreementPreferences: AgreementPreferences): Boolean

    open val isSkippable: Boolean
        get() = false

    /**
     * Agreement shown on launch.
     */
    data class OnLaunchAgreement(
        override val forceRequired: Boolean,
        // new users only
        override val targetUserSegment: Int = 2,
    ) : ApprovalTarget("ola") {
        /**
         * Always null, so the authorization bits never pass for a segment requiring sign-in; with
         * the default segment 2 only the install-time check applies.
         */
        override val accountId: String? = null

        override val newUserThreshold: Long = 11700L

        /**
         * Consent is stored under the bare key, so one agreement covers every account.
         */
        override val trackingKey = key
        override suspend fun internalIsRequired(context: Context, agreementPreferences: AgreementPreferences): Boolean {
            return !agreementPreferences.isAgreed
        }

        override fun withForceRequired(): ApprovalTarget {
            return copy(forceRequired = true)
        }

        override fun withoutForceRequired(): ApprovalTarget {
            return copy(forceRequired = false)
        }
    }

    /**
     * Resolve the case where new terms of use would be introduced.
     */
    data class NewTermsOfUseAgreement(
        override val forceRequired: Boolean,
        // authorized users only
        override val targetUserSegment: Int = 4,
        override val accountId: String,
        private val apiClient: ApiClient? = null,
    ) : ApprovalTarget("ntou") {
        companion object {
            /**
             * Lives in the companion, so one daily window is shared by every instance and account
             * for the life of the process; starting at 0 makes the first check in a process
             * expired.
             */
            private var lastCheckedAt = 0L

            // the server is asked again at most once a day
            private fun checkExpired() = (lastCheckedAt + 86_400_000L) < System.currentTimeMillis()
        }

        override val newUserThreshold: Long = 11600L
        /**
         * Per-account storage key, so each account's agreement is tracked separately.
         */
        override val trackingKey = "$key-$accountId"

        override suspend fun internalIsRequired(context: Context, agreementPreferences: AgreementPreferences): Boolean {
            // An unagreed account always queries the server; an agreed one is rechecked only after
            // a day since the last query by any instance.
            if (agreementPreferences.isAgreed && !checkExpired()) {
                return false
            }
            lastCheckedAt = System.currentTimeMillis()
            val lazyApiClient = apiClient ?: ApiClient(context)

            // Required only when there is a terms update (ApiSuccess).
            return lazyApiClient.getTermsOfUseUpdate() is ApiSuccess
        }

        override fun withForceRequired(): ApprovalTarget {
            return copy(forceRequired = true)
        }

        override fun withoutForceRequired(): ApprovalTarget {
            return copy(forceRequired = false)
        }
    }

    companion object {
        fun createTargets(accountId: String?): List<ApprovalTarget> {
            // listOfNotNull drops the terms target when accountId is null, leaving only the launch
            // agreement.
            return listOfNotNull(
                OnLaunchAgreement(false),
                accountId?.let { NewTermsOfUseAgreement(false, accountId = accountId) },
            ).map { it.withoutForceRequired() }
        }

        /**
         * returns whether the target is required if it can be decided from the boot conditions, otherwise null
         */
        fun checkBootCondition(
            accountId: String?,
            bootAttributeSet: PackageAttributes,
            forceRequired: Boolean,
            targetUserSegment: Int,
            newUserThreshold: Long,
        ): Boolean? {
            // forceRequired does not really care about boot conditions.
            if (forceRequired) {
                return true
            }

            // authorization bits: 4 = authorized users only, 8 = unauthorized users only
            when (targetUserSegment and 0xc) {
                4 -> if (accountId == null) {
                    AppLogHub.root.log("$this won't be shown because this user is not authorized.")
                    return false
                }
                8 -> if (accountId != null) {
                    AppLogHub.root.log("$this won't be shown because this user is authorized.")
                    return false
                }
            }

            // user age bits: 1 = existing users only, 2 = new users only
            when (targetUserSegment and 3) {
                1 -> if (newUserThreshold <= bootAttributeSet.installedAtInMillis()) {
                    val installedAt = bootAttributeSet.installedAtInMillis()
                    AppLogHub.root.log(
                        "$this won't be shown because this user is a new user. $newUserThreshold <= $installedAt",
                    )
                    return false
                }
                2 -> if (newUserThreshold > bootAttributeSet.installedAtInMillis()) {
                    val installedAt = bootAttributeSet.installedAtInMillis()
                    AppLogHub.root.log(
                        "$this won't be shown because this user is not a new user. $newUserThreshold > $installedAt",
                    )
                    return false
                }
            }

            return null
        }
    }
}

/*
 * An activity that shows details for an app revision or a distribution, choosing the screen from
 * the type of key its intent carries. Intents arrive either from the companion factories, with the
 * key stored as extras, or as ACTION_VIEW links. handleViewIntent checks a link with
 * isSupportedAppUri and swaps the activity's intent for one built from the link. An unsupported
 * link is handed to forwardIntent instead, and during onCreate the activity then finishes. New
 * intents go through the same steps in handleNewIntent before showAppDetailFragment reads the key
 * and places the fragment.
 */
package com.zenvevex.presentation.apps.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.e_2
import com.zenvevex.databinding.ActivityAppDetailBinding
import deeplink.isValid
import deeplink.normalized
import deeplink.toAppKey
import model.AppKey
import model.AppRevisionKey
import model.DistributionKey
import model.Owner.OwnerKey
import navigation.forwardIntent
import viewbinding.viewBinding

class AppDetailActivity : AppCompatActivity() {
    private val binding by viewBinding(ActivityAppDetailBinding::inflate)

    private fun handleNewIntent(intent: Intent) {
        if (!handleViewIntent(intent)) {
            forwardIntent(this, intent, true)
        } else {
            // For a view link, handleViewIntent has already replaced the intent with one built
            // from the link, so only other intents are stored here, so that showAppDetailFragment
            // reads the new intent.
            if (intent.action != Intent.ACTION_VIEW) setIntent(intent)
            showAppDetailFragment()
        }
    }

    private fun showAppDetailFragment() {
        val key = e_2.a(intent, K_APP_KEY, AppKey::class.java)

        // With no key there is nothing to show, so the activity closes.
        if (key == null) {
            finish()
            return
        }

        // AppRevisionKey opens the revision screen, and DistributionKey opens the distribution
        // screen together with the optional owner key and URL distribution name.
        val fragment = supportFragmentManager.beginTransaction().apply {
            b(
                binding.fragmentContainer.id,
                when (key) {
                    is AppRevisionKey -> AppRevisionDetailFragment.newInstance(appKey = key)
                    is DistributionKey -> DistributionDetailFragment.newInstance(
                        distributionKey = key,
                        ownerKey = e_2.a(intent, K_OWNER_KEY, OwnerKey::class.java),
                        urlDistributionKey = intent.getStringExtra(K_URL_DISTRIBUTION_KEY)
                    )
                }
            )
        }
        fragment.g()
    }

    private fun handleViewIntent(intent: Intent): Boolean {
        if (intent.action == Intent.ACTION_VIEW) {
            // A link with no data, or whose normalized form is not valid, counts as unsupported.
            val uri = intent.data?.normalized()?.takeIf { it.isValid() }

            if (uri != null && isSupportedAppUri(uri)) {
                // Later steps read the key from extras, so the link is turned into the same form
                // the factory methods produce.
                setIntent(buildIntentFromUri(uri))
            } else {
                return false
            }
        }
        return true
    }

    private fun buildIntentFromUri(uri: Uri): Intent {
        return when (val key = uri.toAppKey()) {
            is AppRevisionKey -> createAppDetailIntent(this@AppDetailActivity, key)
            is DistributionKey -> {
                val ownerKey = uri.getQueryParameter(QUERY_KEY_OWNER_KEY)?.let {
                    // A blank value is treated as missing, so "?key=" gives a null owner key
                    // rather than an empty one.
                    it.takeUnless { it.isBlank() }?.let { OwnerKey(it) }
                }

                val urlDistributionKey =
                    uri.getQueryParameter(QUERY_KEY_URL_DISTRIBUTION_KEY)?.takeUnless { it.isBlank() }

                createDistributionIntent(
                    this@AppDetailActivity,
                    distributionKey = key,
                    ownerKey = ownerKey,
                    urlDistributionKey = urlDistributionKey
                )
            }
            // A link that gives no key produces an intent with no component and no extras.
            null -> Intent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!handleViewIntent(intent)) {
            forwardIntent(this, intent, true)
            finish()
            return
        }

        // Intents delivered to the running activity go through the same checks as the first one.
        addOnNewIntentListener { handleNewIntent(it) }

        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // After recreation the fragment manager restores the fragment it had, so adding one again
        // would place a second copy.
        if (savedInstanceState == null) {
            showAppDetailFragment()
        }
    }

    companion object {
        /**
         * Extra names under which the factory methods store the keys.
         */
        private const val K_APP_KEY = "key.PK"
        private const val K_OWNER_KEY = "key.OPK"
        private const val K_URL_DISTRIBUTION_KEY = "key.UDN"
        /**
         * Query parameter names read from distribution links.
         */
        private const val QUERY_KEY_OWNER_KEY = "key"
        private const val QUERY_KEY_URL_DISTRIBUTION_KEY = "name"

        fun createAppDetailIntent(context: Context, appRevisionKey: AppRevisionKey): Intent {
            return Intent(context, AppDetailActivity::class.java).putExtra(K_APP_KEY, appRevisionKey)
        }

        fun createDistributionIntent(
            context: Context,
            distributionKey: DistributionKey,
            ownerKey: OwnerKey?,
            urlDistributionKey: String?
        ): Intent {
            return Intent(context, AppDetailActivity::class.java).apply {
                putExtra(K_APP_KEY, distributionKey)
                // Missing optional values are left out rather than stored as null extras.
                ownerKey?.let {
                    putExtra(K_OWNER_KEY, it)
                }
                urlDistributionKey?.let {
                    putExtra(K_URL_DISTRIBUTION_KEY, it)
                }
            }
        }

        // Accepts app and binary pages of an organization, and distribution install pages.
        fun isSupportedAppUri(uri: Uri): Boolean {
            // For example, /organizations/o1/platforms/android/apps/a1 (6 segments) and the same
            // path followed by /binaries/b1 (8 segments) are accepted, as is
            // /distributions/d1/install (3 segments). Segments 1 and 5, the ids, are not checked.
            val segments = uri.normalized().pathSegments
            return when (segments.getOrNull(0)) {
                "organizations" -> {
                    segments.getOrNull(2) == "platforms"
                        && segments.getOrNull(3) == "android"
                        && segments.getOrNull(4) == "apps"
                        && (segments.size == 6 || (segments.size == 8 && segments.getOrNull(6) == "binaries"))
                }
                "distributions" -> segments.size == 3 && segments.getOrNull(2) == "install"
                else -> false
            }
        }
    }
}

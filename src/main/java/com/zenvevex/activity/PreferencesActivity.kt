/*
 * Builds the app's settings screen on the platform preference framework and picks its layout from
 * screen size. On extra-large screens the activity loads headers, and each header opens one of the
 * nested fragments that isValidFragment permits. On smaller screens no headers load, and
 * onPostCreate instead appends every section onto one list under titled categories. Both paths
 * share the companion helpers: bindSummary shows each field's stored value as its summary,
 * bindNotificationSetting disables the notification entry where it cannot work, and a capture flag
 * decides what the feature entry opens. The App object is notified whenever the screen stops.
 */
package com.zenvevex.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.RingtonePreference
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import com.zenvevex.App
import com.zenvevex.R
import app.core.BrowserLauncher
import app.extensions.ContextExtensionsKt.isTelevision
import app.preference.CaptureFeaturePreferences

/**
 * A [PreferenceActivity] that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
class PreferencesActivity : PreferenceActivity() {

    /**
     * Runs only in single-pane mode and repeats the five fragments' content in the same order.
     * Each category is added to the screen before its XML is inflated, so the inflated items are
     * appended after that title.
     */
    private fun addLegacyPreferences() {
        addPreferencesFromResource(R.xml.general_headers)

        val notificationUtils = PreferenceCategory(this)
        notificationUtils.setTitle(R.string.pref_header_notification)
        preferenceScreen.addPreference(notificationUtils)
        // API 26 and up use a layout whose single entry is checked by bindNotificationSetting.
        // Older versions use the ringtone layout, whose summary is filled from the stored ringtone
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addPreferencesFromResource(R.xml.pref_notifications_for_oreo)
            val notificationSetting = findPreference(getString(R.string.notifications_setting_key))
            bindNotificationSetting(this, notificationSetting)
        } else {
            addPreferencesFromResource(R.xml.pref_notifications)
            val bindPreferenceToStringValue = findPreference("notifications_updates_ringtone")
            bindSummary(bindPreferenceToStringValue)
        }

        val proxyPrefCat = PreferenceCategory(this)
        proxyPrefCat.setTitle(R.string.pref_header_proxy)
        preferenceScreen.addPreference(proxyPrefCat)
        addPreferencesFromResource(R.xml.pref_proxy)
        // Each proxy field shows its current value as its summary. Every key must exist in
        // pref_proxy, because findPreference returns null for an unknown key and assigning null to
        // the non-null Preference variable throws.
        var pref: Preference = findPreference("proxyHost")
        bindSummary(pref)
        pref = findPreference("proxyPort")
        bindSummary(pref)
        pref = findPreference("proxyUsername")
        bindSummary(pref)
        pref = findPreference("proxyPassword")
        bindSummary(pref)


        val accountPreferenceCategory = PreferenceCategory(this)
        accountPreferenceCategory.setTitle(R.string.pref_header_account)
        preferenceScreen.addPreference(accountPreferenceCategory)
        addPreferencesFromResource(R.xml.pref_account_headers)

        val featurePreferenceCategory = PreferenceCategory(this)
        featurePreferenceCategory.setTitle(R.string.pref_header_feature)
        preferenceScreen.addPreference(featurePreferenceCategory)
        addPreferencesFromResource(R.xml.pref_feature_headers)
        val captureOnboardingKey = getString(R.string.pref_feature_capture_onboarding_key)
        // The flag is read once, when the list is built, so the handler chosen here lasts for the
        // life of the screen. With the flag set the entry starts the onboarding activity;
        // otherwise it opens the help page in a browser.
        if (CaptureFeaturePreferences.fromContext(this).isSadSent) {
            findPreference(captureOnboardingKey).setOnPreferenceClickListener { preference ->
                openCaptureOnboarding(this, preference)
            }
        } else {
            findPreference(captureOnboardingKey).setOnPreferenceClickListener { preference ->
                openHelpPage(this, preference)
            }
        }

        val otherPreferenceCategory = PreferenceCategory(this)
        otherPreferenceCategory.setTitle(R.string.pref_header_other)
        preferenceScreen.addPreference(otherPreferenceCategory)
        addPreferencesFromResource(R.xml.pref_other_headers)
    }

    override fun isValidFragment(fragmentName: String): Boolean {
        // The framework calls this before it creates a fragment named in a header or a launch
        // intent. Only these five nested classes are accepted, matched by fully qualified name.
        return NotificationPreferenceFragment::class.java.getName() == fragmentName ||
                ProxyPreferenceFragment::class.java.getName() == fragmentName ||
                AccountPreferenceFragment::class.java.getName() == fragmentName ||
                FeaturePreferenceFragment::class.java.getName() == fragmentName ||
                OtherPreferenceFragment::class.java.getName() == fragmentName
    }

    override fun onBuildHeaders(target: List<PreferenceActivity.Header>) {
        // In single pane the target list stays empty, so no headers are shown and onPostCreate
        // builds the flat list instead.
        if (onIsMultiPane()) {
            loadHeadersFromResource(R.xml.pref_headers, target)
        }
    }

    /**
     * The two-pane settings UI is used only on devices with an extra-large
     * screen; otherwise a single-pane "simplified" settings UI is shown.
     */
    override fun onIsMultiPane(): Boolean {
        return isMultiPane(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // android.R.id.home is the action bar's Up button; here it closes the settings screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after onCreate, when the header decision has already been made. Because it
        // uses the same isMultiPane check, the two layouts never both load, so no section appears
        // twice.
        if (!onIsMultiPane()) {
            addLegacyPreferences()
        }
    }

    /**
     * The App is notified before super.onStop on every stop, including when the user only switches
     * away and not just when the screen finishes.
     */
    override fun onStop() {
        (getApplication() as App).onPreferencesClosed()
        super.onStop()
    }


    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    class NotificationPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Uses the same version split as the single-pane list, with the fragment's context
            // passed to the notification check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                addPreferencesFromResource(R.xml.pref_notifications_for_oreo)
                val notificationSetting = findPreference(getString(R.string.notifications_setting_key))
                bindNotificationSetting(getContext(), notificationSetting)
            } else {
                addPreferencesFromResource(R.xml.pref_notifications)
                val bindPreferenceToStringValue = findPreference("notifications_updates_ringtone")
                bindSummary(bindPreferenceToStringValue)
            }
        }
    }

    /**
     * This fragment shows proxy preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    class ProxyPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_proxy)
            var pref: Preference = findPreference("proxyHost")
            bindSummary(pref)
            pref = findPreference("proxyPort")
            bindSummary(pref)
            pref = findPreference("proxyUsername")
            bindSummary(pref)
            pref = findPreference("proxyPassword")
            bindSummary(pref)
        }
    }

    /**
     * This fragment shows account preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    class AccountPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_account_headers)
        }
    }

    /**
     * This fragment shows feature preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    class FeaturePreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_feature_headers)
            val captureOnboardingKey = getString(R.string.pref_feature_capture_onboarding_key)
            // Reads the capture flag through the host activity, which is attached by the time
            // onCreate runs.
            if (CaptureFeaturePreferences.fromContext(activity).isSadSent) {
                findPreference(captureOnboardingKey).setOnPreferenceClickListener { preference ->
                    openCaptureOnboarding(this, preference)
                }
            } else {
                findPreference(captureOnboardingKey).setOnPreferenceClickListener { preference ->
                    openHelpPage(this, preference)
                }
            }
        }

        companion object {

            /**
             * Both handlers return true, so the framework treats the click as handled. They start
             * from the fragment's host activity.
             */
            private fun openCaptureOnboarding(preferenceFragment: FeaturePreferenceFragment, ignored: Preference): Boolean {
                preferenceFragment.startActivity(Intent(preferenceFragment.activity, CaptureFeatureOnboardingActivity::class.java))
                return true
            }

            private fun openHelpPage(preferenceFragment: FeaturePreferenceFragment, preference: Preference): Boolean {
                val uri = Uri.parse(preferenceFragment.getString(R.string.capture_help_page))
                BrowserLauncher.openInBrowser(preferenceFragment.activity, Intent(Intent.ACTION_VIEW, uri), false)
                return true
            }
        }
    }

    /**
     * This fragment shows other preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    class OtherPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_other_headers)
        }
    }


    /**
     * Helpers shared by the activity and every fragment. The listener is a single stateless
     * instance that all bound preferences reuse.
     */
    companion object {

        /**
         * A summary changing listener for a preference.
         */
        private val summaryChangeListener: Preference.OnPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            updateSummary(preference, value)
        }

        /**
         * Registers the shared listener, then calls it once with the value already stored under
         * the preference's key, so the summary is right before any edit. A missing key reads as
         * "", which shows as "not set" for a text field or as silent for the ringtone.
         */
        private fun bindSummary(preference: Preference) {
            preference.onPreferenceChangeListener = summaryChangeListener

            summaryChangeListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "")
            )
        }

        private fun bindNotificationSetting(context: Context, preference: Preference) {
            // On a television the entry is disabled and given an explanatory summary. Elsewhere it
            // is disabled only when no activity resolves ACTION_APP_NOTIFICATION_SETTINGS; when
            // one does, the preference keeps the summary and state set in its XML.
            if (isTelevision(context)) {
                preference.setSummary(R.string.pref_dsc_notifications_unavailable)
                preference.setEnabled(false)
            } else {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                val resolveInfo = context.getPackageManager().resolveActivity(intent, 0)
                if (resolveInfo == null) {
                    preference.setSummary(R.string.pref_dsc_notifications_empty_settings)
                    preference.setEnabled(false)
                }
            }
        }

        private fun isMultiPane(context: Context): Boolean {
            // The masked bits of screenLayout hold a size class from 1 (small) to 4 (xlarge). A
            // screen reporting 3 gets the single list; one reporting 4 gets two panes.
            val screenSize = context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE
        }

        /**
         * Returning true lets the framework store the new value. When bindSummary calls this
         * directly, the result is ignored. Every value goes through toString, so a boolean shows
         * as "true" or "false".
         */
        private fun updateSummary(preference: Preference, value: Any): Boolean {
            val stringValue = value.toString()

            if (preference is ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                val castPreference = preference as ListPreference
                // findIndexOfValue returns -1 for a value that is not among the entry values, such
                // as an outdated stored value. That case gives a null summary instead of an
                // out-of-range index.
                val index = castPreference.findIndexOfValue(stringValue)

                // Set the summary to reflect the new value.
                preference.setSummary(if (index >= 0) castPreference.getEntries()[index] else null)

            } else if (preference is RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent)

                } else {
                    val ringtone = RingtoneManager.getRingtone(
                            preference.getContext(),
                            Uri.parse(stringValue)
                    )

                    // getRingtone returns null when the URI cannot be resolved, for example when
                    // the sound file no longer exists.
                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null)
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        val name = ringtone.getTitle(preference.getContext())
                        preference.setSummary(name)
                    }
                }

            } else if (preference is EditTextPreference) {
                // For EditText preferences, show the value, masking passwords
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary("not set")
                } else {
                    val castPreference = preference as EditTextPreference
                    // The key match is case-sensitive, so proxyPassword is masked. Each character
                    // becomes an asterisk, for example "abc1" becomes "****", so only the length
                    // is shown.
                    if (castPreference.key.contains("Password")) {
                        preference.setSummary(stringValue.replace(".".toRegex(), "*"))
                    } else {
                        preference.setSummary(stringValue)
                    }
                }
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue)
            }
            return true
        }

        /**
         * These are the single-pane versions of the fragment's handlers and start from the
         * activity itself. Returning true marks the click as consumed.
         */
        private fun openCaptureOnboarding(activity: PreferencesActivity, preference: Preference): Boolean {
            activity.startActivity(Intent(activity, CaptureFeatureOnboardingActivity::class.java))
            return true
        }

        private fun openHelpPage(activity: PreferencesActivity, preference: Preference): Boolean {
            val uri = Uri.parse(activity.getString(R.string.capture_help_page))
            BrowserLauncher.openInBrowser(activity, Intent(Intent.ACTION_VIEW, uri), false)
            return true
        }
    }
}

/*
 * Holds capture-related settings in the "capture_feature" preferences file, and fromContext shares
 * one lazily created instance across the process. The DNS and target-package properties read
 * directly from the file and write through androidx edit, which applies asynchronously by default.
 * markSadSent records a sent flag together with a value taken from the SDK instance's boot
 * attribute set.
 */
package app.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.deploy.SdkInstance

class CaptureFeaturePreferences(
    private val sharedPreferences: SharedPreferences,
    private val zenveVexApp: SdkInstance
) {
    constructor(context: Context) : this(
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE),
        SdkInstance.create(context)
    )

    companion object {
        private const val PREF_FILE_NAME = "capture_feature"

        private const val PREF_KEY_CURRENT_DNS_ALLOWED = "k.RCDNSA"
        private const val PREF_KEY_CURRENT_TARGET_PACKAGE_NAME = "k.RCTPN"
        private const val PREF_KEY_SAD_SENT = "k.SAD"
        private const val PREF_KEY_SAD_SENT_VERSION_CODE = "k.SADVC"

        @Volatile
        private var instance: CaptureFeaturePreferences? = null
        private val lock = Any()

        @JvmStatic
        fun fromContext(context: Context): CaptureFeaturePreferences {
            // Lock-free check first; the field is volatile, so an instance published by another
            // thread is seen here.
            if (instance != null) return instance!!

            synchronized(lock) {
                // Checked again inside the lock so that racing callers construct only one
                // instance.
                if (instance != null) return instance!!

                instance = CaptureFeaturePreferences(context)
            }
            return instance!!
        }
    }

    var isDnsAllowed: Boolean
        get() = sharedPreferences.getBoolean(PREF_KEY_CURRENT_DNS_ALLOWED, false)
        set(value) {
            sharedPreferences.edit {
                putBoolean(PREF_KEY_CURRENT_DNS_ALLOWED, value)
            }
        }

    var targetPackageName: String?
        get() = sharedPreferences.getString(PREF_KEY_CURRENT_TARGET_PACKAGE_NAME, null)
        set(value) {
            // Per the SharedPreferences contract, putting a null string removes the key, so a
            // later read returns null.
            sharedPreferences.edit {
                putString(PREF_KEY_CURRENT_TARGET_PACKAGE_NAME, value)
            }
        }

    val isSadSent: Boolean
        get() = sharedPreferences.getBoolean(PREF_KEY_SAD_SENT, false)

    fun markSadSent() {
        sharedPreferences.edit {
            putBoolean(PREF_KEY_SAD_SENT, true)
            // toInt keeps only the low 32 bits of the Long, so a value beyond Int range is stored
            // wrapped.
            putInt(
                PREF_KEY_SAD_SENT_VERSION_CODE, zenveVexApp.bootAttributeSet.lastUpdatedAtInMillis().toInt()
            )
        }
    }
}

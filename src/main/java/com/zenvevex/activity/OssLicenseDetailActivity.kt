/*
 * Shows a single library's license text in a scrolling view, with the library name as the toolbar
 * title. Callers build the launch intent with createIntent, which writes the two extras that
 * onCreate reads back.
 */
package com.zenvevex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.core.applyPaddingInsets
import app.core.applyScrollInsets
import app.core.enableEdgeToEdge
import app.viewbinding.viewBinding
import app.ui.binding.ScrollTextBinding

class OssLicenseDetailActivity : AppCompatActivity() {
    private val binding by viewBinding(ScrollTextBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.toolbar.apply {
            applyPaddingInsets(true, false)
        }

        binding.scrollView.apply {
            applyScrollInsets(false, true)
        }

        val controller = ViewCompat.getWindowInsetsController(window.decorView)
        controller?.isAppearanceLightStatusBars = false

        // orEmpty turns a missing extra into an empty title or text rather than null. An intent
        // not built by createIntent still opens the screen, just blank.
        val libraryName = intent.getStringExtra(EXTRA_LIBRARY_NAME).orEmpty()
        val licenseText = intent.getStringExtra(EXTRA_LICENSE_TEXT).orEmpty()

        binding.toolbar.title = libraryName
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.textView.text = licenseText
    }

    companion object {
        /**
         * The keys are private, so createIntent is the only way to build an intent whose extras
         * this screen can read.
         */
        private const val EXTRA_LIBRARY_NAME = "extra_library_name"
        private const val EXTRA_LICENSE_TEXT = "extra_license_text"

        /**
         * Pairs each argument with the key that onCreate reads it back from.
         */
        fun createIntent(context: Context, libraryName: String, licenseText: String): Intent {
            return Intent(context, OssLicenseDetailActivity::class.java).apply {
                putExtra(EXTRA_LIBRARY_NAME, libraryName)
                putExtra(EXTRA_LICENSE_TEXT, licenseText)
            }
        }
    }
}

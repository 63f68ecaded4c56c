/*
 * Lists the open-source libraries with their licenses. On create, OssLicenseLoader reads the
 * libraries on the IO dispatcher, and the result is handed to ItemAdapter back on the main thread.
 * Tapping a library either opens its license as a URL in another app, or opens
 * OssLicenseDetailActivity with the license text.
 */
package com.zenvevex.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.lifecycle.lifecycleScope
import app.core.applyPaddingInsets
import app.core.applyScrollInsets
import app.core.enableEdgeToEdge
import app.viewbinding.viewBinding
import app.ui.binding.RecyclerToolbarBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oss.licenses.OssLibrary
import oss.licenses.OssLicenseLoader

class OssLicensesActivity : AppCompatActivity() {
    private val binding by viewBinding(RecyclerToolbarBinding::inflate)
    /**
     * The adapter is built along with the activity, with the click handler bound to this instance.
     * It is empty until the load below completes.
     */
    private val adapter = ItemAdapter(::onLibraryClick)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.toolbar.apply {
            applyPaddingInsets(true, false)
        }

        binding.recyclerView.apply {
            applyScrollInsets(false, true)
        }

        val controller = ViewCompat.getWindowInsetsController(window.decorView)
        controller?.isAppearanceLightStatusBars = false

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // lifecycleScope ties the load to this activity. If the activity is destroyed before
        // loading ends, the coroutine is cancelled and submitItems is never reached.
        lifecycleScope.launch {
            // Loading runs off the main thread, and execution returns to the main thread because
            // the adapter must be updated there.
            val libraries = withContext(Dispatchers.IO) {
                OssLicenseLoader.INSTANCE.loadLibraries(applicationContext)
            }
            adapter.submitItems(libraries)
        }
    }

    private fun onLibraryClick(library: OssLibrary) {
        // isUrl decides what the license field holds. When true, it is a link that is parsed into
        // a Uri. Otherwise it is the full text, which is passed on for display.
        if (library.isUrl) {
            // ACTION_VIEW hands the link to whichever installed app handles that kind of Uri.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(library.license)))
        } else {
            startActivity(
                OssLicenseDetailActivity.createIntent(
                    context = this,
                    libraryName = library.name,
                    licenseText = library.license,
                )
            )
        }
    }
}

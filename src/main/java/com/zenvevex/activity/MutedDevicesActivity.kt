/*
 * Shows the muted devices as a list and lets the user unmute one. onCreate sets up the
 * edge-to-edge insets, back navigation and a Groupie adapter. The list contents and any messages
 * come only from the view model's uiState flow, which is collected while the screen is resumed. A
 * tap on a row's action button goes back to the view model through unmute.
 */
package com.zenvevex.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import app.core.applyPaddingInsets
import app.core.applyScrollInsets
import app.core.enableEdgeToEdge
import app.muted.MutedDeviceItem
import app.muted.MutedDevicesViewModel
import app.viewbinding.viewBinding
import com.zenvevex.R
import app.ui.binding.RecyclerListToolbarBinding
import com.xwray.groupie.GroupieAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MutedDevicesActivity : AppCompatActivity() {
    private val binding by viewBinding(RecyclerListToolbarBinding::inflate)
    /**
     * The view model is created through its Factory, which is given the application context. The
     * viewModels delegate scopes it to this activity, so it survives configuration changes.
     */
    private val viewModel: MutedDevicesViewModel by viewModels { MutedDevicesViewModel.Factory(applicationContext) }

    private val adapter = GroupieAdapter()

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
        // Setting this to false draws light status-bar icons. The controller may be null, so the
        // call is skipped in that case.
        controller?.isAppearanceLightStatusBars = false

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.setOnItemClickListener { item, view ->
            when {
                // Only a tap on the action button of a MutedDeviceItem does anything. Taps
                // anywhere else on a row fall through the when and are ignored.
                item is MutedDeviceItem && view.id == R.id.action_button -> {
                    viewModel.unmute(item)
                }
            }
        }

        // Main.immediate lets collection start in the current frame when already on the main
        // thread, instead of being re-dispatched.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Collection is cancelled when the activity drops below RESUMED and restarts on
            // resume. Adapter updates and toasts therefore happen only while the screen is in the
            // foreground.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewModel.uiState.collect { uiState ->
                        adapter.update(uiState.items)

                        // A null message means there is nothing to show, and only the list is
                        // updated.
                        uiState.message?.let { message ->
                            Toast.makeText(this@MutedDevicesActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}

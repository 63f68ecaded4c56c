/*
 * Hosts RequireApprovalFragment in a single container and turns its outcome into an activity
 * result: RESULT_OK on approval and RESULT_DECLINED on denial, finishing in both cases. The
 * launching intent supplies an optional title filter and account id.
 */
package com.zenvevex.presentation.interrupt

import com.zenvevex.R
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import logging.AppLogHub
import app.viewbinding.viewBinding
import app.ui.binding.FrameOnlyBinding

class TrampolineRequireApprovalActivity : AppCompatActivity(), RequireApprovalFragment.Listener {
    private val binding by viewBinding(FrameOnlyBinding::inflate)

    override fun onDenied() {
        AppLogHub.root.log("denied so aborting")
        setResult(RESULT_DECLINED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        binding.root.applyPaddingInsets()

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding here would stack a second one.
        if (savedInstanceState == null) {
            val title = intent.getStringExtra(EXTRA_TITLE)
            val accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID)

            supportFragmentManager.beginTransaction().apply {
                val fragment = RequireApprovalFragment.newInstance(
                    title = title.takeIf { intent.action == ACTION_REQUIRE_APPROVAL },
                    accountId = accountId,
                )
                // fragment container of the layout
                add(R.id.require_approval_container, fragment)
                commit()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces getIntent; the fragment already added keeps the targets it was built with.
        setIntent(intent)
    }

    override fun onApproved() {
        setResult(RESULT_OK)
        finish()
    }

    companion object Factory {
        const val ACTION_REQUIRE_APPROVAL = "com.zenvevex.action.REQUIRE_APPROVAL"

        /**
         * optional
         * Filters the approval targets by their key
         */
        const val EXTRA_TITLE = "e.TI"

        const val EXTRA_ACCOUNT_ID = "e.AI"

        /**
         * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a decline is distinguishable
         * from a back-out.
         */
        const val RESULT_DECLINED = 10
    }
}

/*
 * Hosts the consent dialogs for one approval run and reports the outcome to its parent. It builds
 * the target list from its arguments, hands it to an activity-scoped
 * TrampolineRequireApprovalScreenScope, then observes that model's state. An Idle state shows the
 * dialog matching its current target, while Declined and Finished notify the parent Listener.
 * Dialog callbacks flow back as accept, decline or postpone on the same model.
 */
package com.zenvevex.presentation.interrupt

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.account.AccountManager
import app.extensions.FragmentArgumentsKt
import app.terms.interrupt.AgreementCallback
import app.terms.interrupt.AgreementDialogFragment
import app.terms.interrupt.TermsOfUseDialogFragment
import com.zenvevex.presentation.interrupt.TrampolineRequireApprovalScreenScope.State
import logging.AppLogHub
import util.ParentCallbacks

class RequireApprovalFragment : Fragment(), AgreementCallback {
    interface Listener {
        fun onDenied()
        fun onApproved()
    }

    /**
     * Looked up on each access rather than cached; when it is null, Declined and Finished are only
     * logged.
     */
    private val callback: Listener?
        get() {
            return ParentCallbacks.find(this)
        }
    private val title by FragmentArgumentsKt.lazyString(this, argKeyTitle, null)
    private val accountId by FragmentArgumentsKt.lazyString(this, argKeyAccountId, null)

    /**
     * Scoped to the activity, so the target list is fixed by the arguments present when the model
     * is first created.
     */
    private val viewModel: TrampolineRequireApprovalScreenScope by activityViewModels(
        factoryProducer = {
            val targets = if (title != null) {
                val currentAccount = AccountManager.get(requireContext()).currentAccount
                ApprovalTarget.createTargets(currentAccount?.accountId)
                    .filter { it.key == title }
                    .map { it.withForceRequired() }
            } else {
                ApprovalTarget.createTargets(accountId)
            }
            TrampolineRequireApprovalScreenScope.Factory(requireContext(), targets)
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observed with the fragment as lifecycle owner; Postponed only logs, and each target type
        // gets its own dialog tag.
        viewModel.state.observe(this) { state ->
            AppLogHub.root.log("$state")
            when (state) {
                is State.Idle -> when (val currentTarget = state.currentTarget) {
                    is ApprovalTarget.OnLaunchAgreement -> {
                        AgreementDialogFragment()
                            .show(childFragmentManager, "OnLaunchAgreementDialogFragment")
                    }

                    is ApprovalTarget.NewTermsOfUseAgreement -> {
                        TermsOfUseDialogFragment()
                            .show(childFragmentManager, "NewTermsOfUseAgreementFragment")
                    }
                }

                State.Postponed -> {
                    AppLogHub.root.log("Initializing...")
                }

                State.Declined -> {
                    AppLogHub.root.log("Declined. Bye bye.")
                    callback?.onDenied()
                }

                State.Finished -> {
                    AppLogHub.root.log("no next target is found. finish this activity!")
                    callback?.onApproved()
                }
            }
        }
    }

    /**
     * AgreementCallback mapping: agree accepts, later declines, retry postpones.
     */
    override fun onAgree() {
        viewModel.accept()
    }

    override fun onLater() {
        viewModel.decline()
    }

    override fun onRetry() {
        viewModel.postpone()
    }

    companion object {
        private const val argKeyTitle = "e.TI"
        private const val argKeyAccountId = "e.AI"

        fun newInstance(title: String?, accountId: String?): RequireApprovalFragment {
            // Null values are left out of the bundle, so the lazy argument reads get no entry for
            // them.
            return RequireApprovalFragment().also { f ->
                f.arguments = Bundle().apply {
                    if (title != null) {
                        putString(argKeyTitle, title)
                    }
                    if (accountId != null) {
                        putString(argKeyAccountId, accountId)
                    }
                }
            }
        }
    }
}

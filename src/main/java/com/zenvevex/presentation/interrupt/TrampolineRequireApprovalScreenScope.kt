package com.zenvevex.presentation.interrupt

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.preference.AgreementPreferences
import app.terms.ApiClient
import kotlinx.coroutines.launch

/**
 * Walks the approval targets in their order: the first one still required is shown (Idle); agreeing records it
 * (a new terms of use is accepted on the server first) and goes on, declining ends the walk. Finished when none is
 * left.
 */
class TrampolineRequireApprovalScreenScope(
    context: Context,
    private val targets: List<ApprovalTarget>,
) : ViewModel() {
    sealed class State {
        data class Idle(val currentTarget: ApprovalTarget) : State()
        object Postponed : State()
        object Declined : State()
        object Finished : State()
    }

    private val appContext = context.applicationContext
    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    init {
        postpone()
    }

    /** Looks again for the first target still required. */
    fun postpone() {
        mutableState.value = State.Postponed
        viewModelScope.launch {
            mutableState.value = targets.firstOrNull { it.isRequired(appContext) }?.let { State.Idle(it) } ?: State.Finished
        }
    }

    fun accept() = record { target, preferences ->
        if (target is ApprovalTarget.NewTermsOfUseAgreement) {
            ApiClient(appContext).acceptTermsOfUse()
        }
        preferences.setAgreed()
        postpone()
    }

    fun decline() = record { _, preferences ->
        preferences.setDeclined()
        mutableState.value = State.Declined
    }

    private fun record(block: suspend (ApprovalTarget, AgreementPreferences) -> Unit) {
        val target = (mutableState.value as? State.Idle)?.currentTarget ?: return
        viewModelScope.launch {
            val preferences = AgreementPreferences.open(appContext, target.trackingKey)
            preferences.beginWrite()
            block(target, preferences)
        }
    }

    class Factory(private val context: Context, private val targets: List<ApprovalTarget>) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TrampolineRequireApprovalScreenScope(context, targets) as T
    }
}

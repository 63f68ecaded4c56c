/*
 * Holds the login screen state and the launch parameters that LoginActivity reads and writes.
 * Package name, user name and one-time token live in the SavedStateHandle, not in fields, so they
 * outlast process death. On creation it emits Idle, then maps account events into Authorized or
 * Completed for as long as viewModelScope lives. The public state fills each Idle from the saved
 * values, so reconfigure only needs to store them and emit a fresh Idle.
 */
package com.zenvevex.presentation.auth

import app.account.AccountManager
import android.content.Context
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class LoginScreenScope(
    private val accountManager: AccountManager,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val stateFlow = MutableLiveData<LoginState>(LoginState.Initializing)

    /**
     * The saved values are read when each state passes through. An Idle posted before reconfigure
     * runs still shows the stored names.
     */
    val state = stateFlow.map { state ->
        when (state) {
            is LoginState.Idle -> {
                state.copy(
                    packageName = packageName,
                    loginUserName = loginUserName
                )
            }

            else -> state
        }
    }

    private var packageName: String?
        get() = savedStateHandle[KEY_PACKAGE_NAME]
        set(value) {
            savedStateHandle[KEY_PACKAGE_NAME] = value
        }

    private var loginUserName: String?
        get() = savedStateHandle[KEY_LOGIN_USER]
        set(value) {
            savedStateHandle[KEY_LOGIN_USER] = value
        }

    var oneTimeToken: String?
        get() = savedStateHandle[KEY_ONE_TIME_TOKEN]
        set(value) {
            savedStateHandle[KEY_ONE_TIME_TOKEN] = value
        }

    /**
     * The saved values are set before Idle is emitted, so the mapped state already carries the new
     * names.
     */
    fun reconfigure(packageName: String?, loginUserName: String?) {
        viewModelScope.launch {
            this@LoginScreenScope.packageName = packageName
            this@LoginScreenScope.loginUserName = loginUserName
            stateFlow.value = LoginState.Idle()
        }
    }

    init {
        viewModelScope.launch {
            stateFlow.value = LoginState.Idle()

            // AccountCreated ends the flow as Completed. A loaded account with an id, or any
            // AccountChanged, means the user is already signed in. Deleted, revised and null
            // states leave the state as it is.
            accountManager.accountState.collect {
                when (it) {
                    is AccountManager.AccountState.AccountCreated -> {
                        stateFlow.value = LoginState.Completed
                    }

                    is AccountManager.AccountState.AccountDeleted -> {
                    }

                    is AccountManager.AccountState.AccountLoaded -> {
                        if (it.accountId != null) {
                            stateFlow.value = LoginState.Authorized
                        }
                    }

                    is AccountManager.AccountState.AccountRevised -> {
                    }

                    is AccountManager.AccountState.AccountChanged -> {
                        stateFlow.value = LoginState.Authorized
                    }

                    // nothing published yet
                    null -> {
                    }
                }
            }
        }
    }

    sealed class LoginState {
        object Initializing : LoginState()

        data class Idle(
            val packageName: String? = null,
            val loginUserName: String? = null,
            val genericError: String? = null
        ) : LoginState()

        object Authorized : LoginState()

        object Completed : LoginState()
    }

    internal class ViewModelFactory(context: Context) :
        AbstractSavedStateViewModelFactory() {
        /**
         * Only the application context is kept, so the view model holds no reference to the
         * activity that created the factory.
         */
        private val appContext = context.applicationContext

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            @Suppress("UNCHECKED_CAST")
            return LoginScreenScope(AccountManager.get(appContext), handle) as T
        }
    }

    companion object {
        /**
         * These saved-state keys differ from the "e.*" intent extras. QPKEY_TOKEN names the
         * deep-link query parameter that carries the token.
         */
        internal const val KEY_PACKAGE_NAME = "k.PN"
        internal const val KEY_LOGIN_USER = "k.LUN"
        internal const val KEY_ONE_TIME_TOKEN = "k.OT"
        internal const val QPKEY_TOKEN = "token"
    }
}

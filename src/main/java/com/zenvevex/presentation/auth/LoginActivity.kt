/*
 * Routes login launches to either a manual login form or a token-based remote login, then leaves
 * once the account is authorized or created. Each launch or new intent first cancels any pending
 * background-launch notification. Then a deep link is turned into a token intent, and the token is
 * moved into the view model. The intent is marked with "e.SP" so that the next onResume picks the
 * fragment exactly once. State changes from LoginScreenScope drive the header and the final
 * hand-off to MainActivity. A successful browser pick opens MainActivity with the picked link on
 * top.
 */
package com.zenvevex.presentation.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.commit
import androidx.lifecycle.distinctUntilChanged
import app.ui.binding.HeaderBinding
import com.zenvevex.R
import com.zenvevex.activity.MainActivity
import contract.PickFileContract
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import app.deeplink.DeepLinkKt
import app.deeplink.ZenveVexUriKt
import app.deploy.SdkInstance
import logging.AppLogHub
import app.logout.ManualLoginFragment

internal class LoginActivity : AppCompatActivity(), ConfirmDialogFragment.ConfirmListener, RemoteLoginFragment.LoginListener {
    private lateinit var viewBinding: HeaderBinding

    /**
     * The factory builds the view model with a SavedStateHandle, so the token, package name and
     * user name survive process recreation.
     */
    private val viewModel: LoginScreenScope by viewModels {
        LoginScreenScope.ViewModelFactory(this)
    }

    /**
     * The contract result is mapped to a Uri, which may be null when nothing usable was picked;
     * onConfirmed starts this launch.
     */
    private val browserLauncher =
        registerForActivityResult(DeepLinkKt.mapZenveVexUris(PickFileContract())) { uri ->
            handleBrowserResult(this, uri)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        viewBinding = HeaderBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.root.applyPaddingInsets()
        // Intent handling runs only on a fresh start. On restore, the view model's saved state
        // already holds the token and names.
        if (savedInstanceState == null) {
            cancelBackgroundLaunch(intent)
            intent = consumeOneTimeToken(resolveLoginIntent(intent))
                .putExtra("e.SP", true)
        }

        // Identical consecutive states are dropped, so an Authorized emitted twice only shows the
        // toast and starts MainActivity once.
        viewModel.state
            .distinctUntilChanged()
            .observe(this) {
                handleState(this, it)
            }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // An intent re-delivered from recents is ignored, keeping the current intent, token and
        // fragment as they are.
        val isLaunchedByIntentRecreator = intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0
        if (isLaunchedByIntentRecreator) {
            return
        }

        cancelBackgroundLaunch(intent)

        this.intent = consumeOneTimeToken(resolveLoginIntent(intent))
            .putExtra("e.SP", true)
    }

    override fun onConfirmed() {
        browserLauncher.launch(this)
    }

    override fun onRegularLoginRequested() {
        supportFragmentManager.commit {
            replace(viewBinding.iconContainer.id, ManualLoginFragment())
        }
    }

    override fun onResume() {
        super.onResume()

        // Reading and removing "e.SP" makes the reconfigure and fragment swap happen once per new
        // intent, not on every resume such as returning from the browser.
        val isSingleTop = intent.extras?.get("e.SP")?.let {
            intent.removeExtra("e.SP")
            it as? Boolean
        } ?: false

        if (isSingleTop) {
            viewModel.reconfigure(getIntent()?.getStringExtra("e.PN"), getIntent()?.getStringExtra("e.LUN"))

            // A non-blank token stored by consumeOneTimeToken selects the remote login; otherwise
            // the manual form is shown.
            if (viewModel.oneTimeToken.isNullOrBlank()) {
                supportFragmentManager.commit {
                    replace(viewBinding.iconContainer.id, ManualLoginFragment())
                }
            } else {
                supportFragmentManager.commit {
                    replace(viewBinding.iconContainer.id, RemoteLoginFragment())
                }
            }
        }
    }

    /**
     * The extra carries a notification id, or -1 if it is not an int. It is removed so the cancel
     * happens only once for this intent.
     */
    private fun cancelBackgroundLaunch(intent: Intent) {
        if (intent.hasExtra("key.bgActivityLaunch")) {
            val notifyId = intent.getIntExtra("key.bgActivityLaunch", -1)
            intent.removeExtra("key.bgActivityLaunch")

            // cancel the notify for background activity launch
            NotificationManagerCompat.from(this).cancel(notifyId)
        }
    }

    /**
     * Non-view intents pass through unchanged. A view intent only yields a token when its
     * device_token query parameter equals this install's instance id.
     */
    private fun resolveLoginIntent(intent: Intent): Intent {
        if (intent.action != Intent.ACTION_VIEW) {
            return intent
        }

        val deviceToken = SdkInstance.create(this).instanceId
        val oneTimeToken = intent.data?.getQueryParameter(LoginScreenScope.QPKEY_TOKEN)
        val tokenOwnerDeviceToken = intent.data?.getQueryParameter("device_token")

        // For example, token=abc with a device_token that differs from the instance id gives a
        // plain LoginActivity intent, so the manual form appears instead.
        return when {
            oneTimeToken.isNullOrBlank() || tokenOwnerDeviceToken != deviceToken -> {
                // ignore the intent
                Intent(this, LoginActivity::class.java)
            }

            else -> {
                createTokenIntent(this, oneTimeToken)
            }
        }
    }

    /**
     * Takes the "e.OT" extra off the intent, so it is read only once. A missing, non-string or
     * blank value stores null.
     */
    private fun consumeOneTimeToken(intent: Intent): Intent {
        viewModel.oneTimeToken = intent.extras?.get("e.OT")?.let {
            intent.removeExtra("e.OT")
            it as? String
        }.takeIf {
            !it.isNullOrBlank()
        }

        return intent
    }

    companion object {
        private fun handleState(
            activity: LoginActivity,
            state: LoginScreenScope.LoginState
        ) {
            AppLogHub.log(state.toString())

            when (state) {
                LoginScreenScope.LoginState.Initializing -> {
                    AppLogHub.log("Initializing...")
                }

                is LoginScreenScope.LoginState.Idle -> {
                    // With a package name, the HTML title includes it and the default activity
                    // icon is shown; without one, the whole group is hidden.
                    if (state.packageName != null) {
                        AppLogHub.log("Found a package name")
                        activity.viewBinding.titleText.text =
                            HtmlCompat.fromHtml(activity.getString(R.string.dg_login_page_title, state.packageName), HtmlCompat.FROM_HTML_MODE_COMPACT)
                        activity.viewBinding.networkImage.setImageDrawable(activity.packageManager.defaultActivityIcon)
                        activity.viewBinding.group.visibility = View.VISIBLE
                    } else {
                        AppLogHub.log("Did not find a package name")
                        activity.viewBinding.group.visibility = View.GONE
                    }
                }

                LoginScreenScope.LoginState.Authorized -> {
                    // already logged in
                    Toast.makeText(activity, R.string.dg_login_already_logged_in, Toast.LENGTH_SHORT).show()
                    activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    activity.finishAndRemoveTask()
                }

                // When started for a result, the caller gets RESULT_OK instead of a new
                // MainActivity. The task is removed in both cases.
                LoginScreenScope.LoginState.Completed -> {
                    if (activity.callingActivity == null) {
                        activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    } else {
                        activity.setResult(Activity.RESULT_OK)
                    }

                    activity.finishAndRemoveTask()
                }
            }
        }

        /**
         * A null Uri and a Uri that yields no view intent each show their own toast and keep this
         * screen open.
         */
        private fun handleBrowserResult(activity: LoginActivity, uri: Uri?) {
            if (uri == null) {
                Toast.makeText(activity, R.string.dg_activity_common_error, Toast.LENGTH_SHORT).show()
            } else {
                val createdIntent = ZenveVexUriKt.createViewIntent(uri, activity)
                if (createdIntent == null) {
                    Toast.makeText(activity, R.string.dg_login_base_url_title, Toast.LENGTH_SHORT).show()
                } else {
                    val myIntent = Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // MainActivity goes first, so it sits under the view intent in the back stack.
                    activity.startActivities(arrayOf(myIntent, createdIntent))
                    activity.finishAndRemoveTask()
                }
            }
        }

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }

        @JvmStatic
        fun createPackageIntent(
            context: Context,
            packageName: String,
            loginUserName: String?
        ): Intent {
            return Intent(context, LoginActivity::class.java)
                .putExtra("e.PN", packageName)
                .putExtra("e.LUN", loginUserName)
        }

        @JvmStatic
        fun createTokenIntent(
            context: Context,
            token: String
        ): Intent {
            // A blank token throws. The intent is kept out of history and recents so the token
            // does not linger there.
            if (token.isBlank()) {
                throw IllegalArgumentException("an onetime token must be present")
            } else {
                return Intent(context, LoginActivity::class.java)
                    .putExtra("e.OT", token)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }
        }
    }
}

/*
 * Hosts the login screen and runs a login with a token carried in an intent. onCreate registers
 * two receivers and, on a fresh start, adds LoginFragment with the copied "appTitle" and
 * "recipient" extras. onResume consumes any "key.token" extra and schedules TokenLoginTask on a
 * timer thread. That task brackets the login operation with started and finished notifications,
 * which reach showLoginProgress and dismissLoginProgress through the progress receiver. A
 * login-state callback ends the activity with RESULT_OK, and onDestroy unregisters both receivers.
 */
package com.zenvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvevex.R;

import java.util.Timer;
import java.util.TimerTask;

import account.AccountStore;

import fragments.LoginFragment;
import fragments.ProgressFragment;

import logging.Logger;

import login.LoginStateReceiver;
import login.TokenLoginProgressReceiver;

import operation.TokenLoginOperation;

import util.Operations;

public class LoginActivity extends AppCompatActivity implements LoginStateReceiver.Listener, TokenLoginProgressReceiver.Listener {
  private LoginStateReceiver loginController;
  private TokenLoginProgressReceiver sessionController;

  /**
   * Logs in with a token received by an intent unless an account is already logged in.
   */
  private static class TokenLoginTask extends TimerTask {
    /**
     * Application context, since the task runs later on a timer thread, apart from the activity's
     * lifecycle.
     */
    private final Context context;
    private final String token;

    TokenLoginTask(Context context, String token) {
      this.context = context;
      this.token = token;
    }

    @Override
    public void run() {
      // Skips the login entirely when an account is already current, so no progress notifications
      // are sent.
      if (AccountStore.getInstance(context).getCurrentAccount() != null) return;

      TokenLoginProgressReceiver.notifyStarted(context);

      try {
        Operations.execute(new TokenLoginOperation(context, token));
      } catch (Exception e) {
        Logger.log("failed to login with incoming token");
      } finally {
        // In finally so the finished notification, and the dismissal of the progress fragment,
        // follow even when the operation throws.
        TokenLoginProgressReceiver.notifyFinished(context);
      }
    }
  }

  private void scheduleTokenLogin(String token) {
    // A fresh Timer for each call; the 200 ms one-shot task cancels it in finally so its thread
    // ends after the single run.
    final Timer timer = new Timer();
    timer.schedule(new TokenLoginTask(getApplicationContext(), token) {
      @Override
      public void run() {
        try {
          super.run();
        } finally {
          timer.cancel();
        }
      }
    }, 200);
  }

  static void copyExtra(Intent in, Bundle out, String key) {
    // Copies only extras that are present, leaving absent keys out of the fragment arguments.
    if (in.hasExtra(key)) {
      out.putString(key, in.getStringExtra(key));
    }
  }

  public static Intent createIntentForTokenLogin(Context context, String token) {
    return new Intent(context, LoginActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("key.token", token);
  }

  @Override
  public void showLoginProgress() {
    // Added under the tag "token", the same tag dismissLoginProgress looks up to remove it.
    final Fragment fragment = new ProgressFragment();
    Bundle args = new Bundle();
    args.putCharSequence(Intent.EXTRA_TITLE, getText(R.string.login_token_login_in_progress));
    fragment.i2(args);
    getSupportFragmentManager().l()
        .v(4097)
        .c(R.id.login_container, fragment, "token")
        .j();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    setTitle(R.string.app_name);

    loginController = new LoginStateReceiver(this, this);
    loginController.register();

    sessionController = new TokenLoginProgressReceiver(this, this);
    sessionController.register();

    // On recreation the fragment manager restores the existing LoginFragment, so it is added only
    // on a first start to avoid a duplicate.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      Bundle loginArgs = new Bundle();
      copyExtra(intent, loginArgs, "appTitle");
      copyExtra(intent, loginArgs, "recipient");

      Fragment askLoginFragment = new LoginFragment();
      askLoginFragment.i2(loginArgs);
      getSupportFragmentManager()
          .l()
          .b(R.id.login_container, askLoginFragment)
          .i();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    loginController.unregister();
    sessionController.unregister();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so the following onResume reads the new token.
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Intent intent = getIntent();
    String token = getIntent().getStringExtra("key.token");
    // Removing the extra makes each token be used once; later resumes with the same intent do not
    // log in again.
    intent.removeExtra("key.token");

    if (intent.hasExtra("key.bgActivityLaunch")) {
      // Cancels the notification whose id came with the intent; -1 is used if the extra holds no
      // int.
      int notificationId = intent.getIntExtra("key.bgActivityLaunch", -1);
      intent.removeExtra("key.bgActivityLaunch");
      NotificationManagerCompat m = NotificationManagerCompat.from(this);
      m.cancel(notificationId);
    }

    if (!TextUtils.isEmpty(token)) {
      scheduleTokenLogin(token);
    }
  }

  @Override
  public void onLoginSucceeded(String email, String apiToken) {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void dismissLoginProgress() {
    final FragmentManager fm = getSupportFragmentManager();
    final Fragment loginProgress = fm.findFragmentByTag("token");
    // Null when no progress fragment was shown, in which case nothing is removed.
    if (loginProgress != null) {
      fm.l().q(loginProgress).j();
    }
  }
}

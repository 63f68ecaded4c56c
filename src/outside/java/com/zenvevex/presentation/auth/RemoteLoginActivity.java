/*
 * Receives a login link and hands its token to LoginActivity. Each new intent is marked for
 * processing, and onResume consumes that mark once. The link's device_token must match the stored
 * device token and its token must be non-blank; otherwise the activity just finishes.
 */
package com.zenvevex.presentation.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevex.activity.LoginActivity;

import device.DeviceTokenStore;

import java.util.Objects;

import text.Strings;

public final class RemoteLoginActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // marks the launching intent to be processed in onResume
    getIntent().putExtra("key.shouldProcess", true);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    intent.putExtra("key.shouldProcess", true);
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();

    boolean shouldProcess = getIntent().getBooleanExtra("key.shouldProcess", false);
    // A resume without a freshly marked intent, such as returning to this screen, finishes at
    // once.
    if (!shouldProcess) {
      finish();
      return;
    }
    getIntent().removeExtra("key.shouldProcess");

    Uri data = getIntent().getData();
    if (data != null) {
      String incomingDeviceToken = data.getQueryParameter("device_token");
      if (!Objects.equals(incomingDeviceToken, DeviceTokenStore.Companion.getInstance(this).getDeviceToken())) {
        finish();
        return;
      }

      String token = data.getQueryParameter("token");
      // A missing token becomes empty, which the blank check below rejects.
      if (token == null) {
        token = "";
      }

      if (Strings.isBlank(token)) {
        finish();
        return;
      }

      Intent tokenLoginIntent = LoginActivity.createIntentForTokenLogin(this, token);
      startActivity(tokenLoginIntent);

      finish();
    } else {
      finish();
    }
  }
}

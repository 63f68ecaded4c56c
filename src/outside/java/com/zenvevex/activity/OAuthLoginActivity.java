/*
 * Dialog-styled screen offering GitHub, Google and SAML login. Each choice asks AuthUrls for the
 * matching login URI, opens it through ExternalBrowser and then finishes, so the browser carries
 * on the login.
 */
package com.zenvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenvevex.R;

import util.ExternalBrowser;

import endpoint.AuthUrls;

public class OAuthLoginActivity extends Activity {
    /**
     * Opens the login page of the given OAuth provider.
     *
     * @param provider github / google_oauth2
     */
    private void startOAuthLogin(String provider) {
        // The provider string, "github" or "google_oauth2" from the click handlers, selects which
        // OAuth URI AuthUrls returns.
        final Uri authUrl = AuthUrls.getInstance(this).getOAuthLoginUri(provider);
        ExternalBrowser.open(this, new Intent(Intent.ACTION_VIEW, authUrl), true);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme_Dialog);
        setContentView(R.layout.activity_oauth_login);
    }

    public void onGithubLoginClick(View view) {
        startOAuthLogin("github");
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onGoogleLoginClick(View view) {
        startOAuthLogin("google_oauth2");
}

    public void onSAMLLoginClick(View view) {
        // SAML takes no provider and uses its own URI from AuthUrls.
        final Uri authUrl = AuthUrls.getInstance(this).getSamlLoginUri();
        ExternalBrowser.open(this, new Intent(Intent.ACTION_VIEW, authUrl), true);

        finish();
    }
}

/*
 * Shows the binaries of one app package and lets the user pick one. onCreate reads the package
 * from the "e.AP" extra that createIntent stores. It then adds an AppPackageListFragment for that
 * package's owner and package name, and fills the header with the app name, owner and icon. When
 * the fragment reports a selection, onAppPackageSelected returns the chosen package to the caller
 * as the RESULT_OK result under the same "e.AP" key. A caller that starts this screen for a result
 * therefore uses one key in both directions.
 */
package com.zenvevex.activity;

import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zenvevex.App;
import com.zenvevex.R;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.google.android.material.appbar.MaterialToolbar;

import app.tracking.ui.AppPackageListFragment;

import identity.BinaryListArgs;

public class BinaryListActivity extends AppCompatActivity
        implements AppPackageListFragment.OnAppPackageSelectedListener {

    public static Intent createIntent(Context context, AppPackage appPackage) {
        return new Intent(context, BinaryListActivity.class)
                .putExtra("e.AP", appPackage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so its changes to the window are in place
        // before the layout is built.
        ViewUtils.hideActivityBars(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_binary_list);

        View rootView = findViewById(R.id.appinfo_root);
        ViewUtils.setSystemBarsVisible(rootView, false, true, false);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        ViewUtils.hideSystemBars(toolbar);
        WindowInsetsControllerCompat insetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        // getWindowInsetsController can return null; in that case the status bar icons keep their
        // current appearance.
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }

        // the toolbar carries the list's search
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> finish());

        Intent intent = getIntent();
        AppPackage appPackage = intent.getParcelableExtra("e.AP");
        // Without a package there is nothing to list or show, so the activity closes. The return
        // keeps showAppInfo and the fragment setup from dereferencing null.
        if (appPackage == null) {
            finish();
            return;
        }

        // After recreation the fragment manager restores the existing fragment. Adding it only on
        // first creation avoids a second list in content_fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, AppPackageListFragment.newInstance(new BinaryListArgs(appPackage.getAppOwner().getName(), appPackage.getPackageName())))
                    .commit();
        }

        showAppInfo(appPackage);
    }

    @Override
    public void onAppPackageSelected(AppPackage appPackage) {
        // A fresh result intent carries only the chosen package back; the caller's original extras
        // are not included.
        Intent intent = new Intent();
        intent.putExtra("e.AP", appPackage);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showAppInfo(AppPackage appPackage) {
        ((TextView) findViewById(R.id.app_name)).setText(appPackage.getName());
        ((TextView) findViewById(R.id.user_name)).setText(appPackage.getAppOwner().getName());

        NetworkImageView appIcon = findViewById(R.id.app_icon);
        String icon = appPackage.getIcon();
        // An icon path starting with "/" is treated as relative to App.getBaseUrl(). For example,
        // "/icons/a.png" becomes the base URL followed by "/icons/a.png", and a full URL passes
        // through unchanged.
        appIcon.setImageUrl(icon.startsWith("/") ? App.getBaseUrl() + icon : icon);
    }
}

/*
 * Shows the distributions of one app package, passed as the "package" Parcelable extra. The screen
 * has a header with the package name, owner name and icon, and a DistributionListFragment below it
 * that receives all of the intent's extras as its arguments. onCreate sets up the system bars and
 * the toolbar, adds the fragment only on a fresh start, and binds the header on every creation.
 */
package com.zenvevex.activity;

import com.zenvevex.R;
import app.detail.DistributionListFragment;

import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.zenvevex.App;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.google.android.material.appbar.MaterialToolbar;

public class DistributionListActivity extends AppCompatActivity {

    /**
     * The fragment is added, not replaced, so onCreate calls this only when there is no saved
     * state; on recreation the fragment manager restores the existing fragment itself.
     */
    private void showDistributionFragment(AppPackage appPackage, Intent intent) {
        DistributionListFragment fragment = (DistributionListFragment) Fragment.instantiate(this, DistributionListFragment.class.getName(), intent.getExtras());

        getSupportFragmentManager().beginTransaction()
                .add(R.id.distribution_list_container, fragment)
                .commit();
    }

    /**
     * Fills the header from the package; a null package leaves the header untouched.
     */
    private void bindAppPackage(AppPackage appPackage) {
        if (appPackage == null) {
            return;
        }

        ((TextView) findViewById(R.id.distribution_list_app_name)).setText(appPackage.getName());
        ((TextView) findViewById(R.id.distribution_list_owner)).setText(appPackage.getAppOwner().getName());

        NetworkImageView iconView = (NetworkImageView) findViewById(R.id.distribution_list_app_icon);
        String iconUrl = appPackage.getIcon();

        // relative icon paths are resolved against the app's base URL
        if (iconUrl.startsWith("/")) {
            // For example, "/icons/a.png" becomes the base URL followed by "/icons/a.png". Values
            // that do not start with a slash are passed through unchanged.
            iconUrl = App.getBaseUrl() + iconUrl;
        }

        iconView.setImageUrl(iconUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewUtils.hideActivityBars(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distribution_list);

        ViewUtils.setSystemBarsVisible(this.findViewById(R.id.distribution_list_root), false, true, false);

        final Toolbar toolbar = (MaterialToolbar) findViewById(R.id.distribution_list_toolbar);

        ViewUtils.hideSystemBars(toolbar);

        final WindowInsetsControllerCompat windowInsetsControllerCompat
                = ViewCompat.getWindowInsetsController(this.getWindow().getDecorView());
        if (windowInsetsControllerCompat != null) {
            // Passing false makes the status bar icons draw light.
            windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
        }

        // the toolbar carries the list's filter
        setSupportActionBar(toolbar);

        // The navigation icon closes the screen rather than moving up a back stack.
        toolbar.setNavigationOnClickListener(v -> finish());

        AppPackage appPackage = getIntent().getParcelableExtra("package");

        // Without a package, neither the list nor the header is set up, though the toolbar is
        // already in place.
        if (appPackage == null) {
            return;
        }

        if (savedInstanceState == null) {
            showDistributionFragment(appPackage, getIntent());
        }

        bindAppPackage(appPackage);
    }
}

package com.zenvevex.activity;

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

    private void showDistributionFragment(AppPackage appPackage, Intent intent) {
        DistributionListFragment fragment = (DistributionListFragment) Fragment.instantiate(this, DistributionListFragment.class.getName(), intent.getExtras());

        // Built from the activity's own extras, so the fragment sees the same arguments as the
        // intent.
        getSupportFragmentManager().beginTransaction()
                .add(2131361912, fragment)
                .commit();
    }

    /**
     * A null package leaves the header views as they are.
     */
    private void bindAppPackage(AppPackage appPackage) {
        if (appPackage == null) {
            return;
        }

        ((TextView) findViewById(2131361907)).setText(appPackage.getName());
        ((TextView) findViewById(2131361890)).setText(appPackage.getAppOwner().getName());

        NetworkImageView iconView = (NetworkImageView) findViewById(2131361895);
        String iconUrl = appPackage.getIcon();

        // relative icon paths are resolved against the app's base URL
        if (iconUrl.startsWith("/")) {
            iconUrl = App.getBaseUrl() + iconUrl;
        }

        iconView.setImageUrl(iconUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewUtils.hideActivityBars(this);

        super.onCreate(savedInstanceState);

        setContentView(2131558434);

        ViewUtils.setSystemBarsVisible(this.findViewById(2131362480), false, true, false);

        final Toolbar toolbar = (MaterialToolbar) findViewById(2131362607);

        ViewUtils.hideSystemBars(toolbar);

        final WindowInsetsControllerCompat windowInsetsControllerCompat
                = ViewCompat.getWindowInsetsController(this.getWindow().getDecorView());
        if (windowInsetsControllerCompat != null) {
            windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
        }

        // the toolbar carries the list's filter
        setSupportActionBar(toolbar);

        // The toolbar's navigation button just closes the screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Without a "package" extra, neither the fragment nor the header is set up.
        AppPackage appPackage = getIntent().getParcelableExtra("package");

        if (appPackage == null) {
            return;
        }

        // Only on first creation. After recreation, the saved fragment state brings the fragment
        // back.
        if (savedInstanceState == null) {
            showDistributionFragment(appPackage, getIntent());
        }

        bindAppPackage(appPackage);
    }
}

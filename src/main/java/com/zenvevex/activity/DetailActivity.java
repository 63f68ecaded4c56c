/*
 * Hosts AppDetailFragment and turns each incoming intent into the fragment's arguments. Extras
 * supply an app package, owner and package names, a revision, a distribution with its name and
 * key, and whether to start an install. A VIEW intent overrides some of these from a parsed
 * distribution or binary link, and any intent that is not an app link is sent to the browser
 * instead. Dialog callbacks are forwarded to the fragment found by tag, and intents that arrive
 * while paused wait for onResume. The screen recording service is bound from onStart to onStop and
 * handed to the activity's AppDetailFragmentScope view model.
 */
package com.zenvevex.activity;

import app.detail.AppDetailFragment;
import app.detail.AppDetailFragmentScope;
import app.detail.ConfirmDialogFragment;
import app.detail.HtmlDialogFragment;

import app.core.BrowserLauncher;
import app.core.ViewUtils;

import app.deeplink.ZenveVexUriKt;
import app.extensions.UriExtensionsKt;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import identity.BinaryLink;
import identity.InstallLink;

import platform.AndroidVersion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.lifecycle.ViewModelProvider;

import com.zenvevex.R;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.replaycapture.service.ScreenRecordingService;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.regex.Pattern;

public class DetailActivity extends AppCompatActivity
        implements ConfirmDialogFragment.ConfirmListener, HtmlDialogFragment.HtmlDialogListener {

    /**
     * Matched against the normalized path: an app page, optionally followed by one binary segment,
     * such as organizations/o/platforms/android/apps/a or .../apps/a/binaries/b. Each [^/]+
     * matches exactly one non-empty segment.
     */
    private static final Pattern APP_URI_PATTERN = Pattern.compile("^organizations/[^/]+/platforms/android/apps/[^/]+(?:/binaries/[^/]+)?$");
    /**
     * Accepts only distributions/<id>/install, with nothing after it.
     */
    private static final Pattern INSTALL_URI_PATTERN = Pattern.compile("^distributions/[^/]+/install$");

    /**
     * True between onResume and onPause; onNewIntent uses it to choose between handling an intent
     * now and deferring it.
     */
    private boolean resumed;
    /**
     * Because setIntent overwrites the stored intent, only the latest of several deferred intents
     * is handled.
     */
    private boolean pendingIntentReload;

    /**
     * Passed to bindService in bindRecordingService. On connect it unwraps the service from the
     * binder and attaches it to the AppDetailFragmentScope instance owned by this activity.
     */
    private final ServiceConnection screenRecordingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ScreenRecordingService recordingService = ((ScreenRecordingService.ServiceBinder) service).getService();

            new ViewModelProvider(DetailActivity.this, new AppDetailFragmentScope.ViewModelFactory(DetailActivity.this))
                    .get(AppDetailFragmentScope.class).attachService(recordingService);

            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Set by the connection callbacks and cleared again in unbindRecordingService.
     */
    private boolean serviceBound = false;
    /**
     * Holds the result of bindService and decides whether unbindService must be called.
     */
    private boolean bindRequested = false;

    /**
     * Returns null when no fragment has this tag; the dialog callbacks below then do nothing.
     */
    private AppDetailFragment getDetailFragment() {
        return (AppDetailFragment) getSupportFragmentManager().findFragmentByTag("AppDetailFragment");
    }

    /**
     * Returns true only for VIEW intents with data whose normalized URI is a ZenveVex URI on an
     * app, binary or install path. handleIntent sends every other VIEW intent to the browser.
     */
    public static boolean isAppLink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri uri = ZenveVexUriKt.normalizeUri(intent.getData());
            return ZenveVexUriKt.isZenveVexUri(uri) && (UriExtensionsKt.matchesPath(uri, APP_URI_PATTERN) || UriExtensionsKt.matchesPath(uri, INSTALL_URI_PATTERN));
        }

        return false;
    }

    /**
     * Extras provide the starting values, and a VIEW intent replaces some of them. A distribution
     * link sets only the distribution id, name and key. A binary link sets the owner, app name,
     * revision, source and the "u" hash. The fragment then receives every value, with null for any
     * that were never set.
     */
    private void handleIntent(Intent intent) {
        AppPackage appPackage = null;
        String binaryDistributionHash = null;

        if (intent.hasExtra("appPackage")) {
            // A parcel that cannot be read throws here; the user gets a short toast and the
            // activity closes.
            try {
                appPackage = intent.getParcelableExtra("appPackage");
            } catch (RuntimeException e) {
                Toast.makeText(this, R.string.cannot_install_alert_title, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        String appOwnerId = intent.getStringExtra("appAuthorId");
        String appPackageName = intent.getStringExtra("appPackageName");
        String from = intent.getStringExtra("from");

        String distributionId = intent.getStringExtra("appDistributionId");
        String distributionName = intent.getStringExtra("userDisplayName");
        String distributionKey = intent.getStringExtra("passKey");

        // 0 means no revision was given; a binary link overrides it only with a positive revision.
        int revisionId = intent.getIntExtra("appRevisionId", 0);
        boolean doStartInstall = intent.getBooleanExtra("startInstall", false);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // isAppLink checks the normalized URI, but the parsers below receive the raw intent
            // data.
            if (!isAppLink(intent)) {
                BrowserLauncher.openInBrowser(this, intent, true);
                finish();
                return;
            }

            Uri uri = intent.getData();

            // An app-link URI that fails to parse also falls back to the browser.
            if (ZenveVexUriKt.isDistributionUri(uri)) {
                InstallLink installLink = ZenveVexUriKt.parseDistributionUri(uri);
                if (installLink == null) {
                    BrowserLauncher.openInBrowser(this, intent, true);
                    finish();
                    return;
                }

                distributionId = installLink.getDistribution().getId();
                // The query values replace the extras even when absent, so a link without name or
                // key leaves them null.
                distributionName = uri.getQueryParameter("name");
                distributionKey = uri.getQueryParameter("key");
            } else {
                BinaryLink binaryLink = ZenveVexUriKt.parseBinaryUri(uri);
                if (binaryLink == null) {
                    BrowserLauncher.openInBrowser(this, intent, true);
                    finish();
                    return;
                }

                appOwnerId = binaryLink.getBinary().getOwnerName();
                appPackageName = binaryLink.getBinary().getAppName();

                if (binaryLink.getRevision() > 0) {
                    revisionId = binaryLink.getRevision();
                }

                // from_qr only needs to be present, whatever its value, to set the source to "qr",
                // and it takes priority over a "from" parameter.
                if (uri.getQueryParameter("from_qr") != null) {
                    from = "qr";
                } else {
                    from = uri.getQueryParameter("from");
                }

                binaryDistributionHash = uri.getQueryParameter("u");
            }
        }

        AppDetailFragment.newInstance(getSupportFragmentManager(), R.id.content_fragment,
                appPackage, appOwnerId, appPackageName, revisionId,
                from, binaryDistributionHash, distributionId,
                distributionName, distributionKey, doStartInstall);
    }

    @Override
    public void onCancel() {
        // The activity implements the dialog listeners, and each of these three callbacks only
        // passes the event on to the detail fragment.
        AppDetailFragment detailFragment = getDetailFragment();

        if (detailFragment != null) {
            detailFragment.onCancel();
        }
    }

    @Override
    public void onConfirm() {
        AppDetailFragment detailFragment = getDetailFragment();

        if (detailFragment != null) {
            detailFragment.onConfirm();
        }
    }

    @Override
    public void onLeaveConfirmed() {
        AppDetailFragment detailFragment = getDetailFragment();

        if (detailFragment != null) {
            detailFragment.onLeaveConfirmed();
        }
    }

    public void bindRecordingService() {
        // Below Android Q nothing is bound and bindRequested is untouched, so a later
        // unbindRecordingService does nothing.
        if (!AndroidVersion.isAndroidQOrLater()) return;

        Intent i = new Intent(this, ScreenRecordingService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later,
        // asynchronously.
        bindRequested = bindService(i, screenRecordingConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindRecordingService() {
        // bindRequested stays true from a successful bindService call until it is unbound here.
        if (bindRequested) {
            unbindService(screenRecordingConnection);
            bindRequested = false;
            serviceBound = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewUtils.hideActivityBars(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        View rootView = findViewById(R.id.appinfo_root);
        ViewUtils.setSystemBarsVisible(rootView, false, true, false);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        ViewUtils.hideSystemBars(toolbar);
        WindowInsetsControllerCompat insetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }

        toolbar.setNavigationOnClickListener(v -> {
            Intent upIntent = new Intent(this, MainActivity.class);
            NavUtils.navigateUpTo(this, upIntent);
        });

        // After recreation the fragment manager restores the fragment, so the intent is not
        // handled a second time.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in onResume return this intent when handling is deferred.
        setIntent(intent);

        // Intents arriving while paused are handled on the next resume
        if (resumed) {
            handleIntent(intent);
        } else {
            pendingIntentReload = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // The flag is cleared after handling, so a deferred intent is handled once, not on every
        // resume.
        if (pendingIntentReload) {
            handleIntent(getIntent());
            pendingIntentReload = false;
        }
    }

    @Override
    protected void onStart() {
        // Binding follows the started state: onStart binds and onStop unbinds, so the service is
        // attached only while the activity is visible.
        super.onStart();
        bindRecordingService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindRecordingService();
    }
}

/*
 * Shows one app package, or one distribution of it, loads its data and lets the user download,
 * install, update, open, uninstall or rate it. A Loader fetches the data, chosen from the fragment
 * arguments, and the result lands in onLoadFinished, which fills the shared AppDetailState.
 * setupViews then picks one of four content layouts and wires it up, and bindAppDetails fills it
 * in. updateButtons decides which actions and conflict panels are visible. Install-session
 * callbacks and a provider observer feed progress and changes back. reloadContent debounces every
 * later refresh through mLoadContentRunnable, which runs loadContent again.
 */
package com.zenvevex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvevex.App;
import com.zenvevex.FCMMessageListenerService;
import com.zenvevex.R;
import com.zenvevex.activity.BinaryListActivity;
import com.zenvevex.activity.CommentListActivity;
import com.zenvevex.activity.DistributionChangeDisplayNameActivity;
import com.zenvevex.activity.DistributionListActivity;
import com.zenvevex.activity.DistributionShareActivity;
import com.zenvevex.activity.LoginActivity;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.BaseEntity;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.User;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.zenvevex.presentation.common.view.ObscurenessSensitiveButton;
import com.zenvevex.presentation.pm.InstallerActivity;
import com.zenvevex.presentation.pm.UninstallerActivity;
import com.zenvevex.provider.AppPackageProvider;
import com.zenvevex.service.report.ReportJob;
import com.zenvevex.service.report.ReviewPostWorker;
import com.zenvevex.worker.UpdateDeviceWorker;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import k3.AndroidVersions;
import k3.ActivityLauncher;
import k3.AppSettings;
import k3.Codec;
import k3.DistributionPreferences;
import k3.PackageLaunch;

import m1.Json;

import b2.DistributionLoader;
import b2.PackageLoader;
import c3.ReportJobScheduler;
import h2.PermissionState;
import i1.UserSession;
import i1.UserSessionStore;
import k1.AppDetailState;
import l2.PackageInfoOpener;
import m3.TextStyles;
import r3.DownloadLauncher;
import rb.Logger;
import s1.InstallSession;
import s2.ButtonTouchHelper;
import x1.PermissionHelper;

/**
 * Acts as the loader callback, the install-session listener, the click handler and the listener
 * for several dialogs, so all UI events for the page arrive in this one class.
 */
public class AppDetailFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<AppPackage>, InstallSession.Listener, View.OnClickListener, LeaveConfirmDialogFragment.Listener, AgreeTermsDialogFragment.Listener, ObscurenessSensitiveButton.OnDetectObscuredWindowListener, ReviewDialogFragment.Listener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * what a returning activity means for this page.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int SINGLE_BINARY_REQUEST = 2;
    private static final int DISTRIBUTION_NAME_CHANGE_REQUEST = 3;
    private static final int DISTRIBUTION_LIST_REQUEST = 4;
    private static final int MENU_DISTRIBUTION_SHARE = 1;
    /**
     * Argument keys written by showAppDetail and selectPackage and read back in loadData,
     * onLoadFinished and startLogin; ARG_APP_TITLE is also reused as an extra key on the login
     * intent.
     */
    public static final String ARG_APP_PACKAGE = "appPackage";
    public static final String ARG_APP_AUTHOR = "appAuthorId";
    public static final String ARG_APP_REVISION = "appRevisionId";
    public static final String ARG_APP_SELECTED_PACKAGE = "appSelectedPackage";
    public static final String ARG_APP_TITLE = "appTitle";
    public static final String ARG_START_INSTALL = "startInstall";
    public static final String ARG_APP_DISTRIBUTION_ID = "appDistributionId";
    public static final String ARG_APP_PACKAGE_NAME = "appPackageName";
    public static final String ARG_USER_DISPLAY_NAME = "userDisplayName";
    public static final String ARG_PASS_KEY = "passKey";
    public static final String ARG_FROM = "from";
    public static final String ARG_LOGIN_USER = "loginUser";
    public static final String FRAGMENT_TAG = "AppDetailFragment";
    /**
     * Watches the provider URI for the selected package's author and name; it is unregistered
     * before re-registering in setupViews and again in onDestroyView, so at most one is live.
     */
    private ContentObserver mObserver;
    /**
     * Everything loaded for the page; saved under "state" in onSaveInstanceState, restored in
     * onCreate, and replaced by a fresh instance when a load returns no data.
     */
    private AppDetailState detailState = new AppDetailState();
    /**
     * Delivers download progress for the selected package to this fragment; recreated on each
     * setupViews and stopped in onDestroyView so callbacks never reach a destroyed view.
     */
    private InstallSession mInstallSession;
    /**
     * Set once the user confirms uninstall from the leave dialog; onLeaveConfirmed then closes the
     * activity instead of reloading.
     */
    private boolean mUninstallRequested;
    /**
     * Read from the arguments only on first creation and cleared after the first successful load,
     * so the automatic download runs at most once.
     */
    private boolean mStartInstallRequested;
    /**
     * Guards setupViews so it runs once per load; loadContent clears it and the loading-cover
     * runnable checks it to know whether content already arrived.
     */
    private boolean mInitialized;
    /**
     * Holds an error raised while the loading label was not on screen; the loading-cover runnable
     * shows it once the cover becomes visible.
     */
    private String mPendingErrorMessage;

    /**
     * Posted by reloadContent with a delay; each post first removes the previous one, so a burst
     * of change notifications causes a single reload.
     */
    private final Runnable mLoadContentRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = getView();
            // The view is gone after onDestroyView, and loadContent needs it to find and rebuild
            // the content.
            if (view == null) return;

            if (!N0()) {
                detailState.setLoading(false);
                loadContent(view);
            }
        }
    };

    /**
     * Posted 500 ms after a load starts; if setupViews ran in the meantime mInitialized is true
     * and the cover never appears, so fast loads show no flicker.
     */
    private final Runnable mShowLoadingCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInitialized) {
                return;
            } else {
                final View view = getView();
                if (view == null) {
                    return;
                } else {
                    view.findViewById(R.id.loading_cover).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.loading_cover).startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                    // An error that arrived before the cover was visible is replayed here, now
                    // that the label can be found.
                    if (mPendingErrorMessage != null) {
                        showLoadError(mPendingErrorMessage);
                    }
                }
            }
        }
    };

    /**
     * Set after a download finishes and the installer is launched, so the unknown-sources
     * instruction panel appears; updateButtons clears it as soon as unknown sources are allowed.
     */
    private boolean mNonMarketInstallRequested = false;
    /**
     * True from startDownload until the download completes or fails; the content observer ignores
     * provider changes while it is set so the page is not rebuilt mid-download.
     */
    private boolean mPendingInstallRequest;

    /**
     * Finds the view by id and enables or disables it, ignoring ids the current layout lacks,
     * since the installed and available layouts contain different buttons.
     */
    private static void setViewEnabled(@NonNull View v, int resId, boolean value) {
        setEnabledIfNotNull(v.findViewById(resId), value);
    }

    private static void setEnabledIfNotNull(@Nullable View v, boolean value) {
        if (v != null) v.setEnabled(value);
    }

    /**
     * Looks up the id and forwards to setViewVisible; absent views are ignored the same way.
     */
    private static void setViewVisibleById(@NonNull View v, int resId, boolean value, boolean animatable) {
        setViewVisible(v.findViewById(resId), value, animatable);
    }

    /**
     * Changes the view only when its state actually differs, so repeated calls from updateButtons
     * do not restart fade animations. Hiding always uses GONE, and an INVISIBLE view counts as not
     * visible: asking for visible turns it VISIBLE, asking for hidden turns it GONE.
     */
    private static void setViewVisible(@Nullable View v, boolean value, boolean animatable) {
        if (v == null) {
            return;
        }

        final int visibility = v.getVisibility();

        if (value && visibility != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            if (animatable) v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in));
        } else if (!value && visibility != View.GONE) {
            v.setVisibility(View.GONE);
            if (animatable) v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_out));
        }
    }

    /**
     * Recursively disables the group and every descendant; used to lock the rating section while a
     * submitted rating is being posted.
     */
    private void disableViewTree(ViewGroup view) {
        view.setEnabled(false);
        for (int i = 0; i < view.getChildCount(); i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof ViewGroup) {
                disableViewTree((ViewGroup) childView);
            } else {
                childView.setEnabled(false);
            }
        }
    }


    /**
     * Inflates only the outer shell with the loading cover and the empty main container; the real
     * content layout is inflated later by setupViews.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_application_detail, container, false);
    }

    /**
     * On first creation only the start-install flag is read; on re-creation the saved state is
     * restored instead and the flag stays false, so a rotation does not start another download.
     * API 33 and up use the typed getParcelable overload.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mStartInstallRequested = getArguments().getBoolean(ARG_START_INSTALL);
        } else if (Build.VERSION.SDK_INT >= 33) {
            detailState = savedInstanceState.getParcelable("state", AppDetailState.class);
        } else {
            detailState = (AppDetailState) savedInstanceState.getParcelable("state");
        }
    }

    /**
     * Requires a selected package with a user, since both are dereferenced at once. The three
     * branches choose what the header shows: the latest package if one is known; in installed
     * mode, the display package with its installed serial as revision; otherwise the selected
     * package. For example, installed serial 5 with revision 7 shows "#5" in installed mode.
     */
    private void bindAppDetails(@NonNull View view) {
        final AppPackage selectedPackage = detailState.getSelectedPackage();

        setTextViewText(view, R.id.app_author, selectedPackage.getUser().getUserName());

        final AppPackage latestPackage = detailState.getLatestPackage();
        AppPackage _package = detailState.getDisplayPackage();
        final int revision;
        final AppPackage displayPackage;
        final boolean showUpdate;

        if (latestPackage != null) {
            displayPackage = latestPackage;
            _package = latestPackage;
            revision = displayPackage.getRevision();
            showUpdate = false;
        } else if (detailState.isInstalledMode() && _package != null) {
            displayPackage = selectedPackage;
            revision = _package.getInstalledSerial() != null ? _package.getInstalledSerial() : _package.getRevision();
            showUpdate = true;
        } else {
            displayPackage = selectedPackage;
            _package = selectedPackage;
            revision = displayPackage.getRevision();
            showUpdate = false;
        }

        // True when the package shown is not the latest one while in installed and update mode;
        // the end of this method then asks for unknown-sources permission.
        final boolean newDetected = _package != latestPackage
                && detailState.isInstalledMode() && detailState.isUpdateMode();
        final boolean justInstalled = false;

        detailState.setReinstall(justInstalled);

        // Title is the name in bold followed by a grey "#revision"; Locale.US keeps the number
        // formatted with ASCII digits.
        setTextViewText(view, R.id.app_title, Html.fromHtml(String.format(Locale.US, "<b>%s</b> <font color=\"#999999\"><small>#%d</small></font>", _package.getName(), revision)));
        setTextViewText(view, R.id.app_version, Html.fromHtml(getString(R.string.application_detail_version_format_html, _package.getPackageName(), _package.getVersionName(), _package.getVersionCode())));

        final String message = _package.getMessage();
        if (!TextUtils.isEmpty(message)) {
            setTextViewText(view, R.id.app_messge, message);
            setViewVisibleById(view, R.id.app_messge, true, false);
        } else {
            setViewVisibleById(view, R.id.app_messge, false, false);
        }

        // When showUpdate is true the icon comes from the installed app further down, so no
        // network icon is requested here.
        if (!showUpdate) {
            final String iconUrl = _package.getIcon();

            if (!TextUtils.isEmpty(iconUrl)) {
                final NetworkImageView imageView = view.findViewById(R.id.app_icon);
                // Server-relative icon paths are made absolute, e.g. "/icon.png" becomes
                // App.getBaseUrl() + "/icon.png"; absolute URLs are used as they are.
                if (iconUrl.startsWith("/")) {
                    imageView.setImageUrl(App.getBaseUrl() + iconUrl);
                } else {
                    imageView.setImageUrl(iconUrl);
                }
            }
        }

        // The too-low text is always filled in; whether its panel is shown is decided in
        // updateButtons.
        final int sdkVersion = displayPackage.getSdkVersion();
        setTextViewText(view, R.id.install_sdk_version_too_low_text
                , Html.fromHtml(getString(
                        R.string.application_detail_sdk_version_is_too_low_html
                        , Build.VERSION.SDK_INT, sdkVersion
                        , AndroidVersions.getName(Build.VERSION.SDK_INT)
                        , AndroidVersions.getName(sdkVersion)
                )));

        // Texts for every installed-package conflict panel are filled in here even if hidden;
        // updateButtons later picks which panels are visible.
        final PackageInfo installedPackageInfo = selectedPackage.getInstalledPackageInfo();

        if (installedPackageInfo != null) {
            String versionName = installedPackageInfo.versionName;
            int versionCode = installedPackageInfo.versionCode;

            setTextViewText(view, R.id.install_already_installed_text
                    , getString(R.string.application_detail_already_installed_but_not_managed
                            , versionName
                            , versionCode
                    ));

            setTextViewText(view, R.id.install_signature_mismatch_text
                    , Html.fromHtml(getString(
                            R.string.application_detail_error_signature_mismatch_html,
                      versionName, installedPackageInfo.versionCode
                    )));

            setTextViewText(view, R.id.install_already_installed_different_author_text
                    , Html.fromHtml(getString(
                            R.string.application_detail_multiple_identical_package_found_text
                            , displayPackage.getUser().getUserName()
                    )));

            setTextViewText(view, R.id.install_downgrade_blocked_text
                    , Html.fromHtml(getString(
                            R.string.application_detail_downgrading_blocked_html,
                            installedPackageInfo.versionCode, displayPackage.getVersionCode()
                    )));

            final ApplicationInfo applicationInfo = installedPackageInfo.applicationInfo;

            setTextViewText(view, R.id.install_permission_downgrade_blocked_text
                    , Html.fromHtml(getString(
                            R.string.application_detail_permission_downgrading_blocked_html,
                            applicationInfo != null ? applicationInfo.targetSdkVersion : 0, displayPackage.getTargetSdkVersion()
                    )));

            // Cancels any pending network request first so a late download cannot overwrite the
            // installed app's own icon.
            if (showUpdate) {
                final NetworkImageView imageView = view.findViewById(R.id.app_icon);

                imageView.cancelRequest();
                imageView.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(installedPackageInfo.applicationInfo));
            }

            // The Integer serial is unboxed against the int revision; e.g. installed serial 3 with
            // revision 4 shows the update banner, button and optional message, while equal values
            // hide them.
            if (displayPackage.getInstalledSerial() != null && displayPackage.getInstalledSerial() != displayPackage.getRevision()) {
                setViewVisibleById(view, R.id.app_update_button, true, false);
                setViewVisibleById(view, R.id.update_available, true, true);
                setTextViewText(view, R.id.update_available_text
                        , getString(R.string.application_detail_update_available_text
                                , displayPackage.getRevision()
                                , displayPackage.getVersionName(), displayPackage.getVersionCode()
                        ));

                final String msg = displayPackage.getMessage();

                if (TextUtils.isEmpty(msg)) {
                    setViewVisibleById(view, R.id.update_available_message, false, false);
                } else {
                    setViewVisibleById(view, R.id.update_available_message, true, false);
                    setTextViewText(view, R.id.update_available_message, msg);
                }
            } else {
                setViewVisibleById(view, R.id.app_update_button, false, false);
                setViewVisibleById(view, R.id.update_available, false, true);
            }
        }

        // The open button is enabled only when the package manager can produce a launch intent for
        // the package.
        setViewEnabled(view, R.id.app_open_button, PackageLaunch.getLaunchIntent(getActivity(), selectedPackage.getPackageName()) != null);

        // 配布
        final Distribution distribution = detailState.getDistribution();

        // Distribution pages show a release note, a timestamp and the current distribution user;
        // outside installed mode the title is rewritten without the revision number.
        if (distribution != null) {
            if (!detailState.isInstalledMode()) {
                setTextViewText(view, R.id.app_title, Html.fromHtml(String.format("<b>%s</b>", _package.getName())));
            }

            setViewVisibleById(view, R.id.distribution_description, true, false);

            setTextViewText(view, R.id.distribution_description_title, distribution.getTitle());
            final TextView textView = view.findViewById(R.id.distribution_description_message);
            textView.setText(distribution.getReleaseNote());
            TextStyles.linkify(
                    textView,
                    15
            );

            setTextViewText(view, R.id.distribution_description_timestamp,
                    DateFormat.getDateTimeInstance().format(new Date(((long) distribution.getUpdatedAt()) * 1000l)));

            updateDistributionUser(view);
        }

        // Runs last so the install-check visibility overrides the update-button visibility set in
        // the installed block above.
        updateButtons(view);

        if (newDetected) requestUnknownSourcesPermission();
    }

    /**
     * Uses the same four checks that hide the install buttons in updateButtons, so startDownload
     * refuses exactly the cases the UI blocks.
     */
    private boolean canInstall() {
        final boolean signatureMismatch = isSignatureMismatch();
        final boolean supportedVersion = isSdkSupported();
        final boolean downgrade = isDowngrade();
        final boolean targetSdkBlocked = isTargetSdkBlocked();

        return !signatureMismatch && !downgrade && !targetSdkBlocked && supportedVersion;
    }

    /**
     * Takes the text before the first colon, decodes it with Codec and parses the resulting UTF-8
     * JSON; "a:b:c" yields "a" because of the split limit of 2. Returns null when the token is
     * null or has no colon, or when the charset is rejected.
     */
    @Nullable
    private AppMetaData parseAppMetaData(@Nullable String token) {
        if (null == token || !token.contains(":")) {
            return null;
        }

        final String part = token.split(":", 2)[0];
        byte[] data = Codec.decode(part, 0x08);

        try {
            return Json.fromJson(new String(data, "utf-8"), AppMetaData.class);
        } catch (UnsupportedEncodingException ignore) {
        }

        return null;
    }

    /**
     * Subscribes to push messages for the loaded package; skipped when detached or before a
     * package is loaded.
     */
    private void registerPushTopic() {
        final FragmentActivity activity = getActivity();
        final AppPackage appPackage = detailState.getAppPackage();

        if (appPackage != null && activity != null) {
            FCMMessageListenerService.subscribe(requireContext(), appPackage);
        }
    }

    /**
     * Builds the arguments, putting only non-null values; a negative revision is left out, so
     * loadData and the loader fall back to 0. The new fragment replaces whatever is in the
     * container under FRAGMENT_TAG.
     */
    public static void showAppDetail(FragmentManager fm, int containerId, @Nullable AppPackage appPackage, @Nullable String userName, @Nullable String packageName, int revision, @Nullable String from, @Nullable String loginUser, @Nullable String distributionId, @Nullable String userDisplayName, @Nullable String passKey, boolean startInstall) {
        Bundle arguments = new Bundle();
        if (appPackage != null) arguments.putParcelable(ARG_APP_PACKAGE, appPackage);
        if (userName != null) arguments.putString(ARG_APP_AUTHOR, userName);
        if (packageName != null) arguments.putString(ARG_APP_PACKAGE_NAME, packageName);
        if (revision >= 0) arguments.putInt(ARG_APP_REVISION, revision);
        if (from != null) arguments.putString(ARG_FROM, from);
        if (loginUser != null) arguments.putString(ARG_LOGIN_USER, loginUser);
        if (distributionId != null) {
            arguments.putString(ARG_APP_DISTRIBUTION_ID, distributionId);
        }
        if (distributionId != null) {
            arguments.putString(ARG_USER_DISPLAY_NAME, userDisplayName);
        }
        if (passKey != null) {
            arguments.putString(ARG_PASS_KEY, passKey);
        }
        arguments.putBoolean(ARG_START_INSTALL, startInstall);
        Fragment fragment = new AppDetailFragment();
        fragment.setArguments(arguments);
        fm.beginTransaction().replace(containerId, fragment, FRAGMENT_TAG).commit();
    }

    /**
     * Runs once per load. It picks the content layout, wires click listeners only for the buttons
     * that layout contains, starts the install session and registers the provider observer.
     * Installed mode without a newer package uses an installed layout, any other case an available
     * layout, each in a distribution or plain variant.
     */
    private void setupViews(@NonNull View view) {
        if (mInitialized) {
            Logger.log("init called twice");
            return;
        } else {
            mInitialized = true;
        }

        // Cancels a cover that is still pending so it cannot fade in over content that is already
        // there.
        view.removeCallbacks(mShowLoadingCoverRunnable);

        {
            final View loadingCover = view.findViewById(R.id.loading_cover);
            // The crossfade below runs only if the cover had actually been shown.
            final boolean hasCover = loadingCover.getVisibility() == View.VISIBLE;

            loadingCover.setVisibility(View.GONE);

            final ViewGroup mainContainer = view.findViewById(R.id.main_container);
            // Clears the previous content so a reload does not stack a second layout on top.
            mainContainer.removeAllViews();

            final Distribution distribution = detailState.getDistribution();

            final int viewResId;

            if (detailState.isInstalledMode() && detailState.getLatestPackage() == null) {
                if (distribution != null) {
                    viewResId = R.layout.fragment_distribution_detail_installed;
                } else {
                    viewResId = R.layout.fragment_application_detail_installed;
                }
            } else {
                if (distribution != null) {
                    viewResId = R.layout.fragment_distribution_detail_available;
                } else {
                    viewResId = R.layout.fragment_application_detail_available;
                }
            }

            final View contentView = LayoutInflater.from(mainContainer.getContext()).inflate(viewResId, mainContainer, true);

            if (hasCover) {
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                loadingCover.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            // Uses the same condition as the layout choice, because each button below exists only
            // in its own layout and findViewById would return null otherwise.
            if (detailState.isInstalledMode() && detailState.getLatestPackage() == null) {
                view.findViewById(R.id.app_open_button).setOnClickListener(this);
                view.findViewById(R.id.app_uninstall_button).setOnClickListener(this);
                view.findViewById(R.id.app_info_button).setOnClickListener(this);
                ObscurenessSensitiveButton btnAppUpdate = view.findViewById(R.id.app_update_button);
                btnAppUpdate.setOnClickListener(this);
                btnAppUpdate.setOnDetectObscuredWindowListener(this);
            } else {
                ObscurenessSensitiveButton btnAppInstall = view.findViewById(R.id.app_install_button);
                btnAppInstall.setOnClickListener(this);
                btnAppInstall.setOnDetectObscuredWindowListener(this);
            }

            if (distribution == null) {
                view.findViewById(R.id.app_distributions_button).setOnClickListener(this);
                view.findViewById(R.id.app_old_packages_button).setOnClickListener(this);
            } else {
                view.findViewById(R.id.distribution_change_name).setOnClickListener(this);
                view.findViewById(R.id.distribution_quit).setOnClickListener(this);
                if (detailState.isInstalledMode()) {
                    view.findViewById(R.id.app_comments_button).setOnClickListener(this);
                }
            }

            // These three uninstall buttons are wired without a null check, so every one of the
            // four layouts must contain them.
            view.findViewById(R.id.install_signature_mismatch_app_uninstall_button).setOnClickListener(this);
            view.findViewById(R.id.install_downgrade_blocked_app_uninstall_button).setOnClickListener(this);
            view.findViewById(R.id.install_permission_downgrade_blocked_app_uninstall_button).setOnClickListener(this);

            // The rating section is set up only for installed distributions whose isSakipure flag
            // is set.
            if (detailState.isInstalledMode() && distribution != null && distribution.isSakipure()) {
                setupReviewSection(view, distribution);
            }


            // Only some layouts contain the instruction text; the wording depends on whether the
            // device runs API 26 or later.
            final TextView nonMarketInstallText = view.findViewById(R.id.nonmarket_install_instruction_text);

            if (null != nonMarketInstallText) {
                final int resId;

                if (Build.VERSION.SDK_INT >= 26) {
                    // Oreo
                    resId = R.string.application_detail_install_instruction_o_html;
                } else {
                    // Nougat or older
                    resId = R.string.application_detail_install_instruction_html;
                }

                final Spanned textSpanned = HtmlCompat.fromHtml(getString(resId), HtmlCompat.FROM_HTML_MODE_LEGACY);

                nonMarketInstallText.setTextColor(nonMarketInstallText.getTextColors().getDefaultColor());
                nonMarketInstallText.setText(textSpanned);

                updateButtons(view);
            }

            final AppPackage selectedPackage = detailState.getSelectedPackage();

            // Stops any earlier session before replacing it so it cannot keep sending callbacks.
            if (mInstallSession != null) {
                mInstallSession.stop();
                mInstallSession = null;
            }

            mInstallSession = new InstallSession(getActivity(), selectedPackage, this);
            mInstallSession.start();

            final ContentResolver contentResolver = getActivity().getContentResolver();
            if (mObserver != null) {
                contentResolver.unregisterContentObserver(mObserver);
                mObserver = null;
            }
            // The Handler is created on the main thread, so onChange runs there and may touch the
            // UI; changes are ignored while a download is pending.
            mObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (!mPendingInstallRequest) {
                        reloadContent();
                    }
                }
            };
            // Watches CONTENT_URI/<author>/<package>; the true flag also reports changes on deeper
            // paths under it.
            contentResolver.registerContentObserver(
                    AppPackageProvider.CONTENT_URI.buildUpon()
                            .appendPath(selectedPackage.getUser().getUserName())
                            .appendPath(selectedPackage.getPackageName())
                            .build(), true, mObserver);

            // Enabled here, after the distribution is known, so onCreateOptionsMenu can add the
            // share item.
            setHasOptionsMenu(true);
        }
    }

    /**
     * Compares the version code that would be installed, the latest package's if known, with the
     * installed one; e.g. installed 120 and installing 110 is a downgrade, while equal codes are
     * not.
     */
    private boolean isDowngrade() {
        final AppPackage appPackage = detailState.getAppPackage();
        final AppPackage latestPackage = detailState.getLatestPackage();

        if (appPackage != null) {
            int installingVersionCode = latestPackage != null
                    ? latestPackage.getVersionCode() : appPackage.getVersionCode();
            final PackageInfo installedPackageInfo = appPackage.getInstalledPackageInfo();

            if (installedPackageInfo != null) {
                if (installingVersionCode < installedPackageInfo.versionCode) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isSdkSupported() {
        final AppPackage appPackage = detailState.getAppPackage();

        // Before anything is loaded nothing is blocked.
        if (appPackage == null) {
            return true;
        }

        // The latest package's minimum SDK is checked when it exists, because that is the package
        // the install button downloads.
        final AppPackage latestPackage = detailState.getLatestPackage();

        if (latestPackage != null) {
            return detailState.getLatestPackage().getSdkVersion() <= Build.VERSION.SDK_INT;
        } else {
            return appPackage.getSdkVersion() <= Build.VERSION.SDK_INT;
        }
    }

    /**
     * On API 23+ devices, a package targeting below API 23 cannot replace an installed one that targets API 23 or higher.
     */
    private boolean isTargetSdkBlocked() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }

        final AppPackage appPackage = detailState.getAppPackage();
        final AppPackage latestPackage = detailState.getLatestPackage();

        if (appPackage == null) {
            return false;
        }

        @Nullable
        Integer targetSdkVersion = latestPackage != null ? latestPackage.getTargetSdkVersion() : appPackage.getTargetSdkVersion();

        // With no target SDK known for the new package the install is not blocked; e.g. installed
        // target 28 and new target 22 on an API 23+ device is blocked.
        if (targetSdkVersion == null) {
            return false;
        }

        final PackageInfo installedPackageInfo = appPackage.getInstalledPackageInfo();

        return installedPackageInfo != null
                && installedPackageInfo.applicationInfo != null
                && installedPackageInfo.applicationInfo.targetSdkVersion >= 23 /* Marshmallow */
                && targetSdkVersion < 23 /* Marshmallow */;
    }

    /**
     * Reports a mismatch only when both signatures are known and differ; a package that is not
     * installed has no signature and never mismatches.
     */
    private boolean isSignatureMismatch() {
        final AppPackage appPackage = detailState.getAppPackage();

        if (appPackage != null) {
            final String signature = appPackage.getInstalledSignature();
            final AppPackage latestPackage = detailState.getLatestPackage();
            final String storageSignature = latestPackage != null ? latestPackage.getSignature() : appPackage.getSignature();

            if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(storageSignature) && !TextUtils.equals(signature, storageSignature)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Clears mInitialized so setupViews runs again. Unloaded state schedules the loading cover and
     * starts the loaders; loaded state, such as one restored after rotation, is built at once
     * without a network round trip.
     */
    private void loadContent(@NonNull View view) {
        mInitialized = false;

        if (!detailState.isLoaded()) {
            view.removeCallbacks(mShowLoadingCoverRunnable);
            view.postDelayed(mShowLoadingCoverRunnable, 500);
            loadData();
        } else {
            setupViews(view);

            if (detailState.getAppPackage() != null) {
                bindAppDetails(view);
            }
        }
    }

    /**
     * Paired with unregisterInstallReceiver in onStart and onStop; the action string must match
     * the one the receiver checks.
     */
    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.zenvevex.distribution.reivew.POST_DONE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mInstallDoneReceiever, intentFilter);
    }


    /**
     * Granted does nothing, Restricted shows the permission prompt unless it is suppressed, and
     * Denied always shows it; any other PermissionState subtype throws, so a new state must get
     * its own branch here.
     */
    private void requestUnknownSourcesPermission() {
        FragmentActivity activity = requireActivity();
        PermissionState permissionState = PermissionHelper.getState(activity);

        if (permissionState instanceof PermissionState.Granted) {
            return;
        } else if (permissionState instanceof PermissionState.Restricted) {
            if (!((PermissionState.Restricted) permissionState).isPromptSuppressed()) {
                PermissionHelper.show(activity.getSupportFragmentManager());
            }
        } else if (permissionState instanceof PermissionState.Denied) {
            PermissionHelper.show(activity.getSupportFragmentManager());
        } else {
            throw new IllegalStateException(
                    String.format(
                            Locale.US,
                            "%s needs to be handled",
                            permissionState.getClass().getSimpleName()
                    )
            );
        }
    }

    /**
     * When resumed, clears busy and schedules a debounced reload 200 ms later; when not, marks
     * busy and drops any pending reload, and onResume reloads when isDataChanged reports true.
     */
    private void reloadContent() {
        View view = getView();
        if (isResumed()) {
            detailState.setBusy(false);

            if (view != null) {
                view.removeCallbacks(mLoadContentRunnable);
                view.postDelayed(mLoadContentRunnable, 200);
            }
        } else {
            detailState.setBusy(true);

            if (view != null) {
                view.removeCallbacks(mLoadContentRunnable);
            }
        }
    }

    /**
     * Shows the current rating and comment, hiding the comment when it is empty. The rater's name
     * is captured at setup time: the signed-in user name, or else the per-distribution display
     * name formatted as an unsubscribed user.
     */
    private void setupReviewSection(@NonNull View view, @NonNull final Distribution distribution) {
        view.findViewById(R.id.distribution_review).setVisibility(View.VISIBLE);
        RatingBar ratingBar = view.findViewById(R.id.distribution_rating_bar);
        TextView reviewComment = view.findViewById(R.id.distribution_review_comment_text_view);
        final int reviewCommentVisibility = TextUtils.isEmpty(distribution.getComment()) ? View.GONE : View.VISIBLE;
        ratingBar.setRating(distribution.getRating());
        reviewComment.setText(distribution.getComment());
        reviewComment.setVisibility(reviewCommentVisibility);
        UserSession session = UserSessionStore.getInstance(ratingBar.getContext()).getSession();
        final String reviewerName;
        if (session != null) {
            User user = session.getUser();
            reviewerName = user.getUserName();
        } else {
            reviewerName = null;
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ignores programmatic changes such as setRating in onReviewDataChanged, so only a
                // user's touch opens the rating dialog.
                if (!fromUser) return;
                final String reviewerNameToShow;
                if (reviewerName != null) {
                    reviewerNameToShow = reviewerName;
                } else {
                    final String accessKey = distribution.getAccessKey();
                     String distributionUserDisplayName = DistributionPreferences.getUserDisplayName(getActivity(), accessKey);
                    reviewerNameToShow = getString(R.string.format_unsubscribed_user, distributionUserDisplayName);
                }
                ReviewDialogFragment reviewDialog = new ReviewDialogFragment();
                Bundle args = new Bundle();
                args.putFloat("distributionRating", rating);
                args.putString("distributionComment", distribution.getComment());
                args.putString("distributionReviewerName", reviewerNameToShow);
                reviewDialog.setArguments(args);
                reviewDialog.M2(getParentFragmentManager(), "review dialog");
            }
        });
    }

    /**
     * Stores the choice in both the state and the arguments so later loads keep it; removing the
     * revision argument stops onLoadFinished from replacing the choice with loaded data. Null
     * clears the selection.
     */
    private void selectPackage(AppPackage appPackage) {
        final Bundle arguments = getArguments();

        detailState.setSelectedPackage(appPackage);

        arguments.putParcelable(ARG_APP_SELECTED_PACKAGE, appPackage);
        arguments.remove(ARG_APP_REVISION);
    }

    /**
     * Silently skips ids that the current layout does not contain.
     */
    private static void setTextViewText(@NonNull View view, int resId, CharSequence text) {
        final TextView tv = view.findViewById(resId);
        if (tv != null) tv.setText(text);
    }

    /**
     * Needs the fragment's view. If the loading label exists, the message replaces the spinner and
     * a reload button is shown; otherwise the message waits in mPendingErrorMessage.
     */
    private void showLoadError(String message) {
        final View view = getView();
        final TextView loadingLabel = (TextView) view.findViewById(R.id.loading_label);
        final Button reloadButton = (Button) view.findViewById(R.id.loading_reload);

        if (null != loadingLabel) {
            loadingLabel.setText(message);
            view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadContent();
                }
            });
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            mPendingErrorMessage = message;
        }
    }

    /**
     * Id 0 loads a package by author, name and revision, which defaults to 0; id 1 loads a
     * distribution by id and pass key; other ids get null.
     */
    @Override
    public Loader<AppPackage> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return new PackageLoader(getActivity(), args.getString(ARG_APP_AUTHOR),
                        args.getString(ARG_APP_PACKAGE_NAME), args.getInt(ARG_APP_REVISION, 0), args.getString(ARG_FROM), args.getString(ARG_LOGIN_USER));
            case 1:
                return new DistributionLoader(getActivity(), args.getString(ARG_APP_DISTRIBUTION_ID), args.getString(ARG_PASS_KEY));
            default:
                return null;
        }
    }

    /**
     * The distribution id comes from the arguments, then from the initial package. Without one,
     * author and package name come from the arguments or else the initial package, and if either
     * is still missing the load fails with an error. Each branch passes only the keys its loader
     * reads.
     */
    private void loadData() {
        final Bundle args = getArguments();
        final AppPackage initialPackage = args.getParcelable(ARG_APP_PACKAGE);
        String author = args.getString(ARG_APP_AUTHOR);
        String packageName = args.getString(ARG_APP_PACKAGE_NAME);
        int revision = args.getInt(ARG_APP_REVISION, 0);
        String xarg = args.getString(ARG_FROM);
        String loginUser = args.getString(ARG_LOGIN_USER);
        String distributionId = args.getString(ARG_APP_DISTRIBUTION_ID);
        String passKey = args.getString(ARG_PASS_KEY);

        if (null == distributionId && null != initialPackage) {
            distributionId = initialPackage.getDistributionId();
        }

        if (null == distributionId) {
            if (author == null || packageName == null) {
                if (initialPackage == null) {
                    showLoadError(getActivity().getString(R.string.app_detail_error_failed_to_retrieve_app_data));
                    return;
                } else {
                    author = initialPackage.getUser().getUserName();
                    packageName = initialPackage.getPackageName();
                }
            }

            if (author == null || packageName == null) {
                showLoadError(getActivity().getString(R.string.app_detail_error_failed_to_retrieve_app_data));
                return;
            }

            Bundle registerArgs = new Bundle();
            registerArgs.putString(ARG_APP_AUTHOR, author);
            registerArgs.putString(ARG_APP_PACKAGE_NAME, packageName);
            registerArgs.putInt(ARG_APP_REVISION, revision);
            registerArgs.putString(ARG_FROM, xarg);
            registerArgs.putString(ARG_LOGIN_USER, loginUser);
            getLoaderManager().d(0, registerArgs, this);
        } else {
            Bundle registerArgs = new Bundle();
            registerArgs.putString(ARG_APP_DISTRIBUTION_ID, distributionId);
            registerArgs.putString(ARG_PASS_KEY, passKey);
            registerArgs.putString(ARG_FROM, xarg);
            getLoaderManager().d(1, registerArgs, this);
        }
    }

    /**
     * A null result rebuilds the state, keeping only the selected package, and maps the loader's
     * error message to an action; a non-null result fills the state and builds the page.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<AppPackage> loader, AppPackage data) {
        PackageLoader loader_ = (PackageLoader) loader;
        final Bundle arguments = requireArguments();

        if (data == null) {
            final AppDetailState newState = new AppDetailState();
            newState.setSelectedPackage((AppPackage) arguments.getParcelable(ARG_APP_SELECTED_PACKAGE));
            detailState = newState;

            final String message = loader_.getErrorMessage();

            // An authentication error opens the login screen; onActivityResult reloads on success
            // or closes on cancel.
            if (message != null && message.contains("you are not authenticated")) {
                startLogin();
            } else {
                String alertMessage;

                // Known messages: "distribution not found" toasts and closes; "invalid key" opens
                // the passcode page; "unknown device" queues a device update, toasts and closes.
                // Any other non-empty message is toasted and left on the page with a reload
                // button, and an empty one closes silently.
                if ("distribution not found".equalsIgnoreCase(message)) {
                    alertMessage = getString(R.string.distribution_not_found_toast);
                } else if ("invalid key".equalsIgnoreCase(message)) {
                    String distributionId = (String) arguments.get(ARG_APP_DISTRIBUTION_ID);

                    if (null == distributionId) {
                        distributionId = ((AppPackage) arguments.getParcelable(ARG_APP_PACKAGE)).getDistributionId();
                    }

                    if (null != distributionId) {
                        // Builds <base>/distributions/<id>/passcode and opens it with a VIEW
                        // intent before closing this screen.
                        final Uri uri = Uri.parse(App.getBaseUrl())
                                .buildUpon().appendEncodedPath("distributions").appendEncodedPath(distributionId).appendEncodedPath("passcode").build();
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        ActivityLauncher.start(requireActivity(), intent, false);

                        requireActivity().finish();
                        return;
                    } else {
                        alertMessage = getString(R.string.app_detail_error_failed_to_retrieve_app_data);
                    }
                } else if ("unknown device".equalsIgnoreCase(message)) {
                    UpdateDeviceWorker.enqueue(requireContext());
                    alertMessage = getString(R.string.login_error_device_is_not_found);
                } else if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    showLoadError(getString(R.string.loading_error));

                    return;
                } else {
                    alertMessage = null;
                }

                if (!TextUtils.isEmpty(alertMessage)) {
                    Toast.makeText(getActivity(), alertMessage, Toast.LENGTH_LONG).show();
                }

                getActivity().finish();
            }
        } else {
            // The success path copies the loaded package and the loader's flags into the shared
            // state before the views are built.
            detailState.setLoading(true);
            detailState.setPackage(data);
            detailState.setInstalled(data.isInstalled());
            detailState.setAuthenticated(loader_.isAuthenticated());
            detailState.setInstalledPackageLoaded(loader_.isInstalledPackageLoaded());

            // A positive revision argument means a specific revision was asked for, so the loaded
            // package becomes the selection; otherwise the earlier selection is taken from the
            // arguments and may be null.
            if (arguments.getInt(ARG_APP_REVISION, 0) > 0) {
                selectPackage(data);
            } else {
                detailState.setSelectedPackage((AppPackage) arguments.getParcelable(ARG_APP_SELECTED_PACKAGE));
            }

            if (data.isOnDistribution() && loader_ instanceof DistributionLoader) {
                final Distribution distribution = ((DistributionLoader) loader_).getDistribution();
                detailState.setDistribution(distribution);

                // No stored display name and none passed creates a new one; a passed name is
                // stored and replaces the old one. A non-empty pass key is also kept for the
                // distribution.
                final String userDisplayName = arguments.getString(ARG_USER_DISPLAY_NAME);
                final String distributionAccessKey = distribution.getAccessKey();

                if (DistributionPreferences.getUserDisplayName(getActivity(), distributionAccessKey) == null && TextUtils.isEmpty(userDisplayName)) {
                    DistributionPreferences.createUserDisplayName(getActivity(), distributionAccessKey);
                } else if (userDisplayName != null) {
                    DistributionPreferences.setUserDisplayName(getActivity(), distributionAccessKey, userDisplayName); // store user name to preference
                }

                final String passKey = arguments.getString(ARG_PASS_KEY);

                if (!TextUtils.isEmpty(passKey)) {
                    DistributionPreferences.setPassKey(getActivity(), distributionAccessKey, passKey);
                }
            }

            // setupViews must come first because bindAppDetails writes into the content layout it
            // inflates.
            setupViews(getView());
            bindAppDetails(getView());
            registerPushTopic();

            // Auto-install runs once: the loaded package is stored in the arguments and the
            // explicit distribution id is removed, and the download is posted so it starts after
            // the current layout pass.
            if (mStartInstallRequested) {
                mStartInstallRequested = false;

                arguments.putParcelable(ARG_APP_PACKAGE, detailState.getAppPackage());
                arguments.remove(ARG_APP_DISTRIBUTION_ID);
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(detailState.getAppPackage());
                    }
                });
            }
        }

        getLoaderManager().a(0);
        getLoaderManager().a(1);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<AppPackage> loader) {
        // not interested
    }

    /**
     * Uninstall launcher
     */
    public void uninstallApp() {
        // Opens the uninstaller for the selected package without a distribution id and marks the
        // state busy until the page returns.
        startActivity(UninstallerActivity.createIntent(requireContext(), detailState.getSelectedPackage().getPackageName(), null));

        detailState.setBusy(true);
    }

    /**
     * The title extra defaults to the package name argument or the initial package's name;
     * metadata parsed from the author argument can replace it and add a recipient.
     */
    private void startLogin() {
        final Intent intent = new Intent(getActivity(), LoginActivity.class);
        final Bundle arguments = getArguments();

        final String appPackageName = arguments.getString(ARG_APP_PACKAGE_NAME);
        intent.putExtra(ARG_APP_TITLE, appPackageName == null ? ((AppPackage) arguments.getParcelable(ARG_APP_PACKAGE)).getPackageName() : appPackageName);

        final AppMetaData appMetaData = parseAppMetaData(arguments.getString(ARG_APP_AUTHOR));
        if (null != appMetaData) {
            if (null != appMetaData.title) {
                intent.putExtra(ARG_APP_TITLE, appMetaData.title);
            }

            if (null != appMetaData.recipient) {
                intent.putExtra("recipient", appMetaData.recipient);
            }
        }

        startActivityForResult(intent, LOGIN_REQUEST);
    }

    /**
     * Login success reloads and failure closes the page, returning early without calling super. A
     * chosen binary becomes the selection from the "e.AP" extra before reloading. A changed
     * display name refreshes only the user row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    reloadContent();
                } else {
                    getActivity().finish();
                }
                return;
            case SINGLE_BINARY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    selectPackage((AppPackage) data.getParcelableExtra("e.AP"));
                    reloadContent();
                }
                break;

            case DISTRIBUTION_NAME_CHANGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    updateDistributionUser(getView());
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes every action and conflict panel from the four checks. An unsupported SDK hides
     * install and update and shows only the too-low panel, since each conflict panel also requires
     * a supported SDK. Install and update are shown only when no check blocks.
     */
    private void updateButtons(@NonNull View view) {
        final AppPackage _package = detailState.getAppPackage();
        final Distribution distribution = detailState.getDistribution();

        final boolean alreadyInstalled = _package != null && _package.getInstalledSignature() != null;
        final boolean signatureError = isSignatureMismatch();
        final boolean supportedVersion = isSdkSupported();
        final boolean downgradable = isDowngrade();
        final boolean permissionDowngradable = isTargetSdkBlocked();
        final boolean displayDistributionUser = distribution != null && !TextUtils.isEmpty(
                DistributionPreferences.getDistributionUser(view.getContext(), distribution.getAccessKey())
        );

        // Once unknown sources are allowed the instruction panel is no longer needed, so the flag
        // is cleared before it is used below.
        if (AppSettings.isUnknownSourcesAllowed(getActivity())) {
            mNonMarketInstallRequested = false;
        }

        setViewVisibleById(view, R.id.app_install_button, !signatureError && !downgradable && !permissionDowngradable && supportedVersion, false);
        setViewVisibleById(view, R.id.app_update_button, !signatureError && !downgradable && !permissionDowngradable && supportedVersion, false);
        setViewVisibleById(view, R.id.app_old_packages_button, true, false);
        setViewVisibleById(view, R.id.install_sdk_version_too_low, !supportedVersion, true);
        setViewVisibleById(view, R.id.install_signature_mismatch, signatureError  && supportedVersion, true);
        setViewVisibleById(view, R.id.install_downgrade_blocked, downgradable && supportedVersion, true);
        setViewVisibleById(view, R.id.install_permission_downgrade_blocked, permissionDowngradable && supportedVersion, true);
        setViewVisibleById(view, R.id.nonmarket_install_instruction, mNonMarketInstallRequested && supportedVersion, true);
        setViewVisibleById(view, R.id.distribution_user, displayDistributionUser, true);
        // "Installed but not managed" needs an installed signature with no installed serial, no
        // signature error and no specific revision chosen; the different-author panel instead
        // needs a chosen revision and is skipped for downgrades.
        setViewVisibleById(view, R.id.install_already_installed, alreadyInstalled && _package.getInstalledSerial() == null && !signatureError && !detailState.isRevisionSelected() && supportedVersion, true);
        setViewVisibleById(view, R.id.install_already_installed_different_author, alreadyInstalled && !signatureError && detailState.isRevisionSelected() && supportedVersion && !downgradable /* Just skip this if it is downgradable */, true);
    }

    /**
     * Signed-in users see their user name and the change-name button turns INVISIBLE, which keeps
     * its space in the layout. Anonymous users see their stored display name with the button
     * visible, and without a distribution the row is left as it was.
     */
    private void updateDistributionUser(View v) {
        TextView tvName = (TextView) v.findViewById(R.id.distribution_user_title);
        UserSession session = UserSessionStore.getInstance(v.getContext()).getSession();
        User authenticatedUser = null;
        if (session != null) {
            authenticatedUser = session.getUser();
        }
        Distribution distribution = detailState.getDistribution();
        if (authenticatedUser != null) {
            tvName.setText(getString(R.string.distribution_user_name_format, authenticatedUser.getUserName()));
            v.findViewById(R.id.distribution_change_name).setVisibility(View.INVISIBLE);
        } else if (distribution != null){
            String userDisplayName = DistributionPreferences.getUserDisplayName(getActivity(), distribution.getAccessKey());
            tvName.setText(getString(R.string.distribution_user_name_format, getString(R.string.format_unsubscribed_user, userDisplayName)));
            v.findViewById(R.id.distribution_change_name).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns silently for a null package or detached fragment. Distribution installs need the
     * terms first: the dialog is shown only when added and resumed, and onTermsAgreed calls back
     * in. A package whose installed serial equals its revision within the same distribution only
     * gets a toast. Otherwise the install checks run, progress starts as indeterminate, the page
     * is marked busy, and the download is started by distribution id or by author and revision.
     */
    public void startDownload(AppPackage appPackage) {
        if (appPackage == null) return;

        Context context = getContext();
        if (context == null) return;

        if (appPackage.isOnDistribution() && !DistributionPreferences.isTermsAgreed(context)) {
            if (isAdded() && isResumed()) {
                AgreeTermsDialogFragment agreeTerms = new AgreeTermsDialogFragment();
                agreeTerms.M2(getChildFragmentManager(), "agreeTerms");
            }
            return;
        }

        final AppPackage installedPackage = detailState.getDisplayPackage();
        if (installedPackage != null
                && installedPackage.getInstalledSerial() != null
                && installedPackage.getInstalledSerial() == appPackage.getRevision()
                && TextUtils.equals(installedPackage.getDistributionId(), appPackage.getDistributionId())) {
            Toast.makeText(context, R.string.app_detail_toast_same_version_already_installed, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!canInstall()) return;

        updateInstallProgress(true, getString(R.string.download_apk__download_progress__preparation_started), -1);
        mPendingInstallRequest = true;
        detailState.setBusy(true);

        if (appPackage.getDistributionId() != null) {
            DownloadLauncher.startDistributionDownload(context, appPackage.getPackageName(), appPackage.getDistributionId());
        } else {
            DownloadLauncher.startRevisionDownload(context, appPackage.getPackageName(), appPackage.getUser().getUserName(), appPackage.getRevision());
        }
    }

    /**
     * Starts or rebuilds the page every time a view is created, including when the fragment
     * returns from the back stack.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContent(view);
    }

    /**
     * Releases the session and observer tied to this view; the pending-install flag is cleared
     * because its completion callback can no longer arrive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mInstallSession != null) {
            mInstallSession.stop();
            mInstallSession = null;
        }
        if (mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mPendingInstallRequest = false;
    }

    /**
     * Reloads when isDataChanged reports true; otherwise only refreshes buttons, which picks up
     * permission changes made in system settings.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (detailState.isDataChanged()) {
            reloadContent();
        } else {
            updateButtons(getView());
        }
    }

    /**
     * The footer is the command button row or, in layouts without it, the install button. Starting
     * hides the footer and shows progress, finishing does the reverse and re-runs updateButtons;
     * each swap happens only on an actual transition. A negative progress is indeterminate, and
     * e.g. 42 sets the bar to 42 of 100.
     */
    private void updateInstallProgress(final boolean isStarting, String message, int progress) {
        final View detailView = getView();
        if (detailView == null) {
            return;
        }

        View footer = detailView.findViewById(R.id.app_command_buttons);
        if (footer == null) {
            footer = detailView.findViewById(R.id.app_install_button);
        }
        View btnUpdate = detailView.findViewById(R.id.app_update_button);
        ProgressBar progressBar = (ProgressBar) detailView.findViewById(R.id.app_install_progress_bar);
        TextView progressText = (TextView) detailView.findViewById(R.id.app_install_progress_text);

        if (footer == null || progressBar == null || progressText == null) {
            return;
        }

        if (isStarting) {
            if (progressBar.getVisibility() == View.GONE) {
                setViewVisible(progressBar, true, true);
                setViewVisible(progressText, true, true);
                setViewVisible(footer, false, true);
                setEnabledIfNotNull(btnUpdate, false);
            }
        } else {
            if (progressBar.getVisibility() == View.VISIBLE) {
                setViewVisible(progressBar, false, true);
                setViewVisible(progressText, false, true);
                setViewVisible(footer, true, true);
                setEnabledIfNotNull(btnUpdate, true);
                updateButtons(detailView);
            }
        }

        if (progress < 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(progress);
        }

        progressText.setText(message);
    }

    @Override
    public void onDownloadStarted() {
        // Resets the bar to a determinate 0 percent once the session reports that the transfer
        // began.
        updateInstallProgress(true, getString(R.string.download_apk__download_progress__in_progress, 0), 0);
    }

    @Override
    public void onDownloadProgress(int progress) {
        updateInstallProgress(true, getString(R.string.download_apk__download_progress__in_progress, progress), progress);
    }

    /**
     * Ends the download progress, then, if still resumed, restarts it with the install message and
     * launches the installer without a transition animation. The instruction flag makes the
     * unknown-sources panel appear if the install is held up.
     */
    @Override
    public void onDownloadCompleted(AppPackage appPackage, String userName, String packageName) {
        mPendingInstallRequest = false;
        updateInstallProgress(false, getString(R.string.download_apk__download_progress__completed), -1);

        if (isResumed()) {
            detailState.setBusy(true);
            updateInstallProgress(true, getString(R.string.app_details__start_install), -1);

            mNonMarketInstallRequested = true;

            final Intent i = InstallerActivity.createIntent(requireContext(), appPackage, userName, packageName);

            i.addFlags(
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            );

            startActivity(i);
        }
    }

    @Override
    public void onDownloadError(String message) {
        // Cleared before the activity check so a late error still unblocks the content observer.
        mPendingInstallRequest = false;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        updateInstallProgress(false, null, 0);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Warns only on ACTION_DOWN so one gesture shows one warning; returning false lets the button
     * handle the event as usual.
     */
    @Override
    public boolean onObscuredWindowTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ButtonTouchHelper.showObscuredWindowWarning(getChildFragmentManager());
        }
        return false;
    }

    /**
     * The state is restored in onCreate, so a recreated fragment can build its page without
     * loading again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state", detailState);
    }

    private void unregisterInstallReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInstallDoneReceiever);
    }

    /**
     * The share item is added only for distributions that allow sharing; it is always shown as an
     * action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Distribution distribution = detailState.getDistribution();
        if (distribution != null && distribution.canShare()) {
            menu.add(0, MENU_DISTRIBUTION_SHARE, 0, R.string.menu_distribution_share)
                    .setIcon(R.drawable.ic_menu_share).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Opens the share screen with the distribution's access key and title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == MENU_DISTRIBUTION_SHARE) {
            Distribution distribution = detailState.getDistribution();
            Intent intent = new Intent(getActivity(), DistributionShareActivity.class);
            intent.putExtra("distributionId", distribution.getAccessKey());
            intent.putExtra("distributionTitle", distribution.getTitle());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Install and update both prefer the latest package over the loaded one; every uninstall
     * button, including those in the conflict panels, goes to uninstallApp.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_comments_button: {
                AppPackage appPackage = detailState.getAppPackage();
                if (appPackage != null) {
                    startActivity(CommentListActivity.createIntent(requireContext(), appPackage));
                }
                break;
            }
            case R.id.app_distributions_button: {
                Intent intent = new Intent(getActivity(), DistributionListActivity.class);
                intent.putExtra("package", detailState.getAppPackage());
                startActivityForResult(intent, DISTRIBUTION_LIST_REQUEST);
                break;
            }
            case R.id.app_info_button:
                PackageInfoOpener.open(requireActivity(), detailState.getAppPackage().getPackageName());
                break;
            case R.id.app_install_button:
            case R.id.app_update_button:
                if (detailState.getLatestPackage() != null) {
                    startDownload(detailState.getLatestPackage());
                    break;
                }
                startDownload(detailState.getAppPackage());
                break;
            case R.id.app_old_packages_button:
                startActivityForResult(BinaryListActivity.createIntent(requireContext(), detailState.getAppPackage()), SINGLE_BINARY_REQUEST);
                break;
            case R.id.app_open_button:
                PackageLaunch.launch(getActivity(), detailState.getAppPackage().getPackageName());
                break;
            case R.id.app_uninstall_button:
            case R.id.install_downgrade_blocked_app_uninstall_button:
            case R.id.install_permission_downgrade_blocked_app_uninstall_button:
            case R.id.install_signature_mismatch_app_uninstall_button:
                uninstallApp();
                break;
            case R.id.distribution_change_name: {
                Intent intent = new Intent(getActivity(), DistributionChangeDisplayNameActivity.class);
                intent.putExtra("distributionId", detailState.getDistribution().getAccessKey());
                startActivityForResult(intent, DISTRIBUTION_NAME_CHANGE_REQUEST);
                break;
            }
            case R.id.distribution_quit:
                new LeaveConfirmDialogFragment().M2(getParentFragmentManager(), "leaveConfirm");
                break;
            default:
                return;
        }
    }

    /**
     * Marks the package installed, records whether the distribution user is deleted, clears the
     * selection and reloads; onDialogDismissed does the same.
     */
    @Override
    public void onRetry(boolean distributionUserDelete) {
        detailState.setInstalled(true);
        detailState.setReinstall(distributionUserDelete);
        selectPackage(null);
        reloadContent();
    }

    @Override
    public void onDialogDismissed(boolean distributionUserDelete) {
        detailState.setInstalled(true);
        detailState.setReinstall(distributionUserDelete);
        selectPackage(null);
        reloadContent();
    }

    /**
     * After leaving a distribution the page closes if an uninstall was also requested, otherwise
     * it reloads as not installed.
     */
    @Override
    public void onLeaveConfirmed() {
        detailState.setInstalled(false);
        if (mUninstallRequested) {
            getActivity().finish();
        } else {
            reloadContent();
        }
    }

    /**
     * Unlike uninstallApp, passes the distribution id along and sets mUninstallRequested so
     * onLeaveConfirmed closes the page.
     */
    @Override
    public void onUninstallConfirmed() {
        mUninstallRequested = true;
        startActivity(UninstallerActivity.createIntent(requireContext(), detailState.getSelectedPackage().getPackageName(), detailState.getSelectedPackage().getDistributionId()));
        detailState.setBusy(true);
    }

    /**
     * Locks the rating section and shows its spinner, then queues a background job; the rating is
     * truncated to int, e.g. 3.5 is sent as 3. The result comes back through
     * mInstallDoneReceiever.
     */
    @Override
    public void onReviewSubmitted(float rating, String comment) {
        final View detailView = getView();
        if (detailView == null) {
            return;
        }

        RelativeLayout reviewContainer = (RelativeLayout) detailView.findViewById(R.id.distribution_review);
        ProgressBar progressBar = (ProgressBar) detailView.findViewById(R.id.distribution_review_progress_bar);
        disableViewTree(reviewContainer);
        progressBar.setVisibility(View.VISIBLE);

        ReportJob reportJob = new ReportJob(ReviewPostWorker.class);
        reportJob.putString("distributionId", detailState.getReviewedDistribution().getAccessKey());
        reportJob.putInt("distributionReviewRating", (int) rating);
        reportJob.putString("distributionReviewComment", comment);

        ReportJobScheduler.getInstance(requireContext()).enqueue(reportJob);
    }

    /**
     * Resets the rating bar to the stored rating; setRating here does not reopen the dialog
     * because its listener ignores non-user changes.
     */
    @Override
    public void onReviewDataChanged() {
        final View view = getView();
        if (view == null) {
            return;
        }
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.distribution_rating_bar);
        ratingBar.setRating(detailState.getReviewedDistribution().getRating());
    }

    @Override
    public void onDetailCloseRequested() {
        requireActivity().finish();
    }

    /**
     * Records the agreement and retries the download for the selected package, which now passes
     * the terms check in startDownload.
     */
    @Override
    public void onTermsAgreed() {
        DistributionPreferences.setTermsAgreed(requireActivity());
        startDownload(detailState.getSelectedPackage());
    }

    /**
     * Toasts failure when the error extra is true and success otherwise, then reloads so the
     * section shows the stored rating and is enabled again.
     */
    private BroadcastReceiver mInstallDoneReceiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.zenvevex.distribution.reivew.POST_DONE".equals(intent.getAction())) {
                return;
            }
            if (intent.getBooleanExtra("distributionReviewResponseError", false)) {
                Toast.makeText(getActivity(), getString(R.string.distribution_review_dialog_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.distribution_review_dialog_success), Toast.LENGTH_LONG).show();
            }
            reloadContent();
        }
    };

    /**
     * Registered only between onStart and onStop, so results arriving while stopped are not shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerInstallReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterInstallReceiver();
    }

    /**
     * JSON shape decoded by parseAppMetaData; login_user is mapped to loginUser, while startLogin
     * reads only title and recipient.
     */
    public static class AppMetaData extends BaseEntity {
        public String title;

        public String recipient;

        @SerializedName("login_user")
        public String loginUser;
    }
}

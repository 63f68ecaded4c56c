/*
 * Shows one app package's detail screen and drives its install, uninstall, distribution and
 * replay-capture actions. loadPackageData starts loader 0 (owner, package name, revision) or
 * loader 1 (distribution id, pass key) from the fragment arguments. onLoadFinished stores the
 * result in detailState, a PackageSelection that is saved in onSaveInstanceState and restored in
 * onCreate; setupViews then inflates one of four panels, and bindPackageInfo and updateButtons
 * fill it. Download progress arrives through InstallCallback, registered with
 * LoginEventDispatcher, and provider changes through a ContentObserver; both lead to handleEvent,
 * which posts postInstallRunnable to call refreshDetail or leaves the event for onResume when the
 * fragment is not resumed.
 */
package app.detail;

import app.core.AndroidVersions;
import app.core.BrowserLauncher;
import app.core.DistributionPrefs;
import app.core.LeanbackLauncher;
import app.core.UnknownSourcesChecker;

import app.account.AccountManager;
import app.account.UserSession;

import app.dialog.CaptureFeatureDialog;
import app.dialog.PackageSelection;

import app.dialogs.DataTransferLimitDialogKt;
import app.dialogs.OverlayWarnings;

import app.preference.CaptureFeaturePreferences;

import app.replay.RecordState;

import app.terms.MapJsonEncoder;

import app.update.notify.PostNotificationsRationaleDialog;

import app.database.provider.ProviderContract;

import app.broadcast.LoginEventDispatcher;

import appinfo.AppInfoLauncher;

import codec.Base64Codec;

import loader.DistributionPackageLoader;
import loader.PackageLoader;

import logging.AppLogHub;

import notification.NotificationSettingsContract;

import identity.DistributionPackageKey;
import identity.PackageIdentity;
import identity.PackageIdentityKt;

import platform.AndroidVersion;

import permission.Permission;
import permission.PermissionDecision;
import permission.PermissionResult;
import permission.Permissions;

import text.UrlificationMessageBoxKt;

import transfer.TransferResult;

import download.worker.DownloadApkWorker;

import widget.ObscuredWindowListener;

import kotlin.Unit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenvevex.App;
import com.zenvevex.FCMMessageListenerService;
import com.zenvevex.R;
import com.zenvevex.activity.BinaryListActivity;
import com.zenvevex.activity.CommentListActivity;
import com.zenvevex.activity.DistributionChangeDisplayNameActivity;
import com.zenvevex.activity.DistributionListActivity;
import com.zenvevex.activity.ReplayCaptureLauncherActivity;
import com.zenvevex.activity.ReplayCapturePreviewActivity;
import com.zenvevex.api.entity.AppMetadata;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.RemoteFeatureFlag;
import com.zenvevex.api.entity.User;
import com.zenvevex.api.entity.v1.SdkFeature;
import com.zenvevex.presentation.auth.LoginActivity;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.zenvevex.presentation.common.view.ObscurenessSensitiveMaterialButton;
import com.zenvevex.presentation.pm.InstallerActivity;
import com.zenvevex.presentation.pm.UninstallerLauncher;
import com.zenvevex.worker.UpdateDeviceWorker;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AppDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<AppPackage>, View.OnClickListener, ConfirmDialogFragment.ConfirmListener, HtmlDialogFragment.HtmlDialogListener, ObscuredWindowListener, PostNotificationsRationaleDialog.Callback {
  /**
   * Reasons a refresh was requested. handleEvent stores one as detailState's source, and
   * postInstallRunnable reads it back: only OnInstalled and OnReplaced lead on to the
   * notification-permission and capture-feature steps.
   */
  public enum PackageEvent {
    OnInstalled,
    OnUninstalled,
    OnReplaced,
    OnPackageChanged,
    OnReloadingPackageRequested,
    OnPackageRevisionChanged // a different revision was picked from the binary list
  }

  /**
   * Holds the loaded, selected, installed and distribution packages plus the pending event. It is
   * the only state saved in onSaveInstanceState and restored in onCreate, and onLoadFinished
   * replaces it with a fresh PackageSelection when the load returns null.
   */
  private PackageSelection detailState = new PackageSelection();
  /**
   * Obtained in onViewCreated from the activity's ViewModelProvider, so it outlives this
   * fragment's views; it is null before the first view exists, which bindPackageInfo checks before
   * reading the recording state.
   */
  private AppDetailFragmentScope viewModel;

  private boolean ignoreChanges;
  /**
   * Kept by showError when the loader label view is not found; showProgressRunnable shows it again
   * once the loader panel is made visible.
   */
  private String errorMessage;
  /**
   * True once setupViews has built the panel. refreshDetail clears it so setupViews can run again,
   * and showProgressRunnable does nothing while it holds, so a late spinner never covers a
   * finished panel.
   */
  private boolean initialized;
  /**
   * Watches the provider rows of the selected package. setupViews unregisters the previous
   * observer before registering a new one, and refreshDetail and onDestroy unregister it as well.
   */
  private ContentObserver contentObserver;

  /**
   * Set by onLeaveConfirmed; while it holds, InstallCallback.onFinished and a matching uninstaller
   * result close the activity instead of refreshing the screen.
   */
  private boolean uninstallPending; // set true until uninstalled
  /**
   * Read from the startInstall argument only on first creation; a re-created fragment leaves it
   * false. onLoadFinished starts one install after a successful load and then clears it.
   */
  private boolean startInstallRequested;
  /**
   * Set in onInstalled when the installer activity is launched and cleared by updateButtons once
   * UnknownSourcesChecker.canInstallApps returns true; while it holds and no transfer issue
   * exists, the transition message stays visible.
   */
  private boolean pendingProgress = false;
  /**
   * Created in onCreate; its isSadSent and markSadSent calls track whether the capture-feature
   * dialog has been shown.
   */
  private CaptureFeaturePreferences captureFeature;

  /**
   * Runs 200 ms after handleEvent while the fragment is resumed. It clears the distributed flag so
   * refreshDetail reloads the data, then, for an install or replace, either asks for the
   * notification permission or goes straight on to the capture-feature step.
   */
  private final Runnable postInstallRunnable = new Runnable() {
    @Override
    public void run() {
      final View view = getView();
      if (view == null) return;
      if (isRemoving()) return; // given view is unavailable when this fragment is removed

      // With distributed false, refreshDetail takes its reload branch, showing the spinner and
      // restarting the loader, instead of only rebuilding the panel.
      detailState.setDistributed(false);
      // The source is read and cleared before the refresh, so only this run acts on the event.
      PackageEvent event = detailState.getSource();
      detailState.setSource(null);
      refreshDetail(view);

      if (event == PackageEvent.OnInstalled || event == PackageEvent.OnReplaced) {
        // When the permission can still be requested, the rationale dialog is shown and its
        // onRationaleConfirmed callback launches the request; the capture step is then not reached
        // from this run.
        PermissionDecision pr = PostNotificationsRationaleDialog.permissionRequester(requireActivity());
        pr.toString();
        pr.canAskAgain();

        if (pr.canAskAgain()) {
          new PostNotificationsRationaleDialog().show(getChildFragmentManager(), "PostNotificationsPermissionRationaleDialogFragment");
        } else {
          // if post notifications is not needed, go to the 2nd step
          AppPackage ap = detailState.getEffectiveLatestPackage();
          if (ap == null) return;
          // The second step needs a latest package that declares the DeviceCapture SDK feature;
          // without one nothing more happens.
          if (ap.getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE)) {
            activateCaptureFeature();
          }
        }
      }
    }
  };

  /**
   * Posted 500 ms after a reload starts; a load that ends sooner makes setupViews remove the post
   * and set initialized, so the spinner never appears.
   */
  private final Runnable showProgressRunnable = new Runnable() {
    @Override
    public void run() {
      if (initialized) return;
      final View view = getView();
      if (view == null) return;
      view.findViewById(R.id.panel_loader).setVisibility(View.VISIBLE);
      view.findViewById(R.id.panel_loader).startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
      // An error stored earlier by showError is shown now that the loader panel is visible.
      if (errorMessage != null) {
        showError(errorMessage);
      }
    }
  };

  /**
   * Used on API 33 and later by onRationaleConfirmed. The permission map is turned into a
   * PermissionResult and each of the three handled outcomes shows its own toast; any other result
   * shows nothing.
   */
  private final ActivityResultLauncher<Permission> permissionLauncher = registerForActivityResult(
      Permissions.requestContract(),
      new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> statusMap) {
          PermissionResult result = Permissions.resultOf(requireActivity(), statusMap);

          if (result instanceof PermissionResult.Unknown) {
            Toast.makeText(requireContext(), R.string.dialog_notification_denied, Toast.LENGTH_SHORT).show();
          } else if (result instanceof PermissionResult.GrantedAll) {
            Toast.makeText(requireContext(), R.string.dialog_notification_activated, Toast.LENGTH_SHORT).show();
          } else if (result instanceof PermissionResult.DeniedPartially) {
            Toast.makeText(requireContext(), R.string.dialog_notification_partially_denied, Toast.LENGTH_SHORT).show();
          }
        }
      });


  /**
   * Used below API 33 by onRationaleConfirmed: it opens the notification settings, and on return
   * the permission is checked again and a granted or denied toast is shown.
   */
  private final ActivityResultLauncher<Unit> installLauncher = registerForActivityResult(
      new NotificationSettingsContract(), new ActivityResultCallback<Unit>() {
        @Override
        public void onActivityResult(Unit unused) {
          PermissionDecision pr = PostNotificationsRationaleDialog.permissionRequester(requireActivity());

          if (pr instanceof PermissionDecision.Granted) {
            Toast.makeText(requireContext(), R.string.dialog_notification_activated, Toast.LENGTH_SHORT).show();
          } else if (pr instanceof PermissionDecision.Denied) {
            Toast.makeText(requireContext(), R.string.dialog_notification_denied, Toast.LENGTH_SHORT).show();
          } else {
            throw new RuntimeException("dead code");
          }
        }
      });

  /**
   * Receives download and install events for one package from LoginEventDispatcher. setupViews
   * registers a new instance, keyed by this fragment's hashCode and tied to the view lifecycle,
   * every time it builds the panel, so the callback always carries the current selection.
   */
  private class InstallCallback implements LoginEventDispatcher.Listener {
    private final String packageName;
    private final Set<PackageIdentity> targetTypes;

    @Override
    public void onProgress(String packageName, PackageIdentity packageIdentity, int written) {
      // written fills the message's format argument and, being zero or more, makes updateProgress
      // show a determinate bar out of 100.
      updateProgress(true, getString(R.string.progress_installing, written), written);
    }

    @Override
    public void onFinished(String packageName, PackageIdentity packageIdentity) {
      // Leaving installed mode comes first; then a confirmed leave closes the activity, and
      // otherwise the screen reloads as uninstalled.
      detailState.updateInstalledMode(false);
      if (uninstallPending) {
        getActivity().finish();
      } else {
        handleEvent(PackageEvent.OnUninstalled);
      }
    }

    @Override
    public void onInstalled(AppPackage appPackage, String packageName, String identifier) {
      ignoreChanges = false;
      // The bar is hidden first, which also runs updateButtons, and is shown again just below with
      // the initializing message when the installer is launched.
      updateProgress(false, getString(R.string.progress_installed), -1);

      // Only while isResumed() holds: forceShow makes u1 replay the source afterwards. pendingProgress
      // keeps the transition message visible until updateButtons finds installs allowed.
      if (isResumed()) {
        detailState.setForceShow(true);
        updateProgress(true, getString(R.string.progress_initializing), -1);
        pendingProgress = true;

        // The installer gets the downloaded package, its name and identifier; when the fragment is
        // not resumed no installer is started from here.
        Intent intent = InstallerActivity.createIntent(requireContext(), appPackage, packageName, identifier);
        startActivity(intent);
      }
    }

    @Override
    public boolean accepts(String packageName, PackageIdentity packageIdentity) {
      // A null identity falls back to comparing package names; with an identity, only the selected
      // and displayed package keys collected by setupViews match, so events for other packages are
      // ignored.
      if (packageIdentity == null) {
        return packageName.equals(this.packageName);
      } else {
        return targetTypes.contains(packageIdentity);
      }
    }

    @Override
    public void onStarted(String packageName, PackageIdentity packageIdentity) {
      // Starts a determinate bar at 0 of 100 with the installing message.
      updateProgress(true, getString(R.string.progress_installing, 0), 0);
    }

    @Override
    public void onCancelled(String packageName, PackageIdentity packageIdentity) {
      ignoreChanges = false;
      // A cancelled transfer is reported through the data transfer limit dialog on the parent
      // fragment manager rather than a toast.
      updateProgress(false, null, 0);
      DataTransferLimitDialogKt.showDataTransferLimitDialog(getParentFragmentManager());
    }

    @Override
    public void onError(String packageName, PackageIdentity packageIdentity, String error) {
      ignoreChanges = false;
      // When the fragment is detached the error is dropped and the progress views are left as they
      // are.
      FragmentActivity activity = getActivity();
      if (activity == null) return;
      updateProgress(false, null, 0);
      Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUpdateCheck(String packageName, PackageIdentity packageIdentity, boolean hasUpdate) {
      // Both update-check callbacks reset the selection to the latest package, before installed
      // mode pins the selection in place of it. They differ only in the event sent.
      selectPackage(detailState.getEffectiveLatestPackage());
      detailState.updateInstalledMode(true);
      handleEvent(PackageEvent.OnInstalled);
    }

    @Override
    public void onUpdateCheckFinished(String packageName, PackageIdentity packageIdentity, boolean hasUpdate) {
      selectPackage(detailState.getEffectiveLatestPackage());
      detailState.updateInstalledMode(true);
      handleEvent(PackageEvent.OnReplaced);
    }

    /**
     * Stores the package name and the identity set that accepts compares against.
     */
    private InstallCallback(String packageName, Set<PackageIdentity> targetTypes) {
      this.packageName = packageName;
      this.targetTypes = targetTypes;

      for (PackageIdentity id : targetTypes) {
      }
    }
  }

  /**
   * Builds the detail panel once per refresh: hides the loader, inflates one of four layouts into
   * panel_detail_child, wires the listeners that layout needs, then re-registers the install
   * callback and content observer for the selected package. A second call before refreshDetail
   * clears initialized only logs and returns.
   */
  private void setupViews(View view) {
    if (initialized) {
      AppLogHub.log("init called twice");
      return;
    }

    initialized = true;
    // Drops a spinner post that has not run yet; initialized, set just above, would also stop it
    // if it ran.
    view.removeCallbacks(showProgressRunnable);
    final View loader = view.findViewById(R.id.panel_loader);
    // The fades below run only when the spinner was actually on screen, so a fast load swaps
    // panels without animation.
    final boolean animate = loader.getVisibility() == View.VISIBLE;
    loader.setVisibility(View.GONE);
    final ViewGroup child = (ViewGroup) view.findViewById(R.id.panel_detail_child);
    // Old panel contents are removed so repeated refreshes do not stack layouts inside the
    // container.
    child.removeAllViews();

    final Distribution distribution = detailState.getDistribution();

    // Four layouts: with or without a distribution, each with the installed app's actions (update,
    // open, uninstall) when the device holds it, else the private variant with Install. A
    // distribution counts as distributed (its comments and report) only once detailState reports it loaded.
    final boolean distributed = detailState.getMatchesSelection() && (distribution == null || detailState.getLoaded());
    // installed depends only on whether the device holds a PackageInfo for the package, not on
    // which revision it holds.
    final boolean installed = detailState.getRequireInstalledPackage().getInstalledPackageInfo() != null;
    final int id;
    if (installed) {
      // Example: installed with a distribution gives panel_app_detail_distribution; not installed
      // and without a distribution gives panel_app_detail_private.
      id = distribution != null ? R.layout.panel_app_detail_distribution : R.layout.panel_app_detail;
    } else {
      id = distribution != null ? R.layout.panel_app_detail_distribution_private : R.layout.panel_app_detail_private;
    }
    LayoutInflater inflater = LayoutInflater.from(child.getContext());
    final View panelDetail = inflater.inflate(id, child, true);

    if (animate) {
      panelDetail.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
      loader.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    }

    // These lookups run on the fragment root and expect every id to exist in the installed
    // layouts; setOnClickListener on a missing view would throw.
    if (installed) {
      view.findViewById(R.id.current_run_button).setOnClickListener(this);
      view.findViewById(R.id.uninstall_button).setOnClickListener(this);
      view.findViewById(R.id.app_info_button).setOnClickListener(this);
      view.findViewById(R.id.replay_run_button).setOnClickListener(this);
      view.findViewById(R.id.replay_preview_button).setOnClickListener(this);
      view.findViewById(R.id.replay_pause_button).setOnClickListener(this);

      // The update and install buttons also report touches made while another window covers them,
      // which onDetectObscuredWindow answers with an overlay warning.
      ObscurenessSensitiveMaterialButton discardButton = (ObscurenessSensitiveMaterialButton) view.findViewById(R.id.update_button);
      discardButton.setOnClickListener(this);
      discardButton.setOnDetectObscuredWindowListener(this);
    } else {
      ObscurenessSensitiveMaterialButton installButton = (ObscurenessSensitiveMaterialButton) view.findViewById(R.id.install_button);
      installButton.setOnClickListener(this);
      installButton.setOnDetectObscuredWindowListener(this);
    }

    // Without a distribution the panel offers the change and history buttons; with one, the
    // distribution's change-name and leave buttons instead.
    if (distribution == null) {
      view.findViewById(R.id.change_button).setOnClickListener(this);
      view.findViewById(R.id.history_button).setOnClickListener(this);
    } else {
      view.findViewById(R.id.distribution_change_button).setOnClickListener(this);
      view.findViewById(R.id.distribution_leave_button).setOnClickListener(this);
      // The comment button works only when the distribution counts as distributed and the device
      // is on the same distribution; the report button needs distributed plus a matching
      // selection.
      if (distributed && detailState.isOnSameDistribution()) {
        view.findViewById(R.id.comment_button).setOnClickListener(this);
      }
      if (distributed && detailState.getMatchesSelection()) {
        view.findViewById(R.id.report_violation_button).setOnClickListener(this);
      }
    }

    // All three uninstall buttons lead to launchInstaller through onClick.
    view.findViewById(R.id.unchanged_uninstall_button).setOnClickListener(this);
    view.findViewById(R.id.already_installed_uninstall_button).setOnClickListener(this);
    view.findViewById(R.id.failure_setup_uninstall_button).setOnClickListener(this);

    // Only layouts that contain policy_message get the message and an early updateButtons;
    // bindPackageInfo runs updateButtons again when it is called.
    TextView noteView = (TextView) view.findViewById(R.id.policy_message);
    if (noteView != null) {
      // API 26 and later get the followup variant of the install actions text.
      int messageId = Build.VERSION.SDK_INT >= 26 ? R.string.dialog_install_actions_followup : R.string.dialog_install_actions;
      Spanned message = HtmlCompat.fromHtml(getString(messageId), HtmlCompat.FROM_HTML_MODE_LEGACY);
      noteView.setTextColor(noteView.getTextColors().getDefaultColor());
      noteView.setText(message);
      updateButtons(view);
    }

    AppPackage selected = detailState.getRequireSelectedPackage();
    // The callback held under this fragment's hashCode is unregistered before a new one is
    // registered under the same key, built for the current selection.
    LoginEventDispatcher.getInstance(requireContext()).unregister(getViewLifecycleOwner(), hashCode());
    // Both the selected and the displayed package keys are collected; when they are the same
    // package the set holds one entry.
    Set<PackageIdentity> targetTypes = new HashSet<PackageIdentity>();
    targetTypes.add(PackageIdentityKt.getPackageKey(selected));
    targetTypes.add(PackageIdentityKt.getPackageKey(detailState.getRequireDisplayedPackage()));
    LoginEventDispatcher.getInstance(requireContext()).register(getViewLifecycleOwner(), Lifecycle.State.CREATED, hashCode(), new InstallCallback(selected.getPackageName(), targetTypes));

    final ContentResolver cr = getActivity().getContentResolver();
    if (contentObserver != null) {
      cr.unregisterContentObserver(contentObserver);
      contentObserver = null;
    }

    // new Handler() without arguments binds to the calling thread's looper, so onChange runs on
    // the thread that calls setupViews.
    contentObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // ignoreChanges is set by startInstall so that provider changes caused by the download do
        // not rebuild the view, and cleared once the download is installed, cancelled or failed.
        if (ignoreChanges) return;
        AppDetailFragment.this.handleEvent(PackageEvent.OnPackageChanged);
      }
    };
    // Descendant notifications are enabled, so any change under packageUri followed by the owner
    // name and the package name triggers handleEvent.
    cr.registerContentObserver(ProviderContract.packageUri.buildUpon().appendPath(selected.getAppOwner().getName()).appendPath(selected.getPackageName()).build(), true, contentObserver);

    setHasOptionsMenu(true);
  }

  /**
   * Used by the recording-state observer so the replay buttons change only after data has loaded
   * and capture is available for the latest package.
   */
  private boolean canCaptureReplay() {
    if (!detailState.getDistributed()) return false;
    return isReplayCaptureAvailable(detailState.getEffectiveLatestPackage());
  }

  private static boolean isReplayCaptureAvailable(@Nullable AppPackage latestPackage) {
    // Example: a latest package flagged ReplayCapture on an API 28 device fails the Android Q
    // check, so this returns false before the device check.
    boolean supportedSdk = latestPackage != null && latestPackage.getRemoteFeatureFlags().contains(RemoteFeatureFlag.ReplayCapture.INSTANCE) && AndroidVersion.isAndroidQOrLater();
    return supportedSdk && ReplayCaptureLauncherActivity.isDeviceSupported();
  }

  private void openReplayPreview() {
    if (!AndroidVersion.isAndroidQOrLater()) {
      Toast.makeText(requireContext(), R.string.panel_app_detail_replay_error_api_level_too_low, Toast.LENGTH_SHORT).show();
      return;
    }

    // createIntent can return null; then a toast is shown instead of starting an activity.
    final Intent previewIntent = ReplayCapturePreviewActivity.createIntent(requireContext(), null);
    if (previewIntent == null) {
      Toast.makeText(requireContext(), R.string.panel_app_detail_replay_error_unknown, Toast.LENGTH_SHORT).show();
      return;
    }
    startActivity(previewIntent);
  }

  /**
   * Rebuilds the panel when data is already loaded, otherwise starts a reload; initialized is
   * cleared first so setupViews will run again.
   */
  private void refreshDetail(View view) {
    initialized = false;
    if (detailState.getDistributed()) {
      setupViews(view);
      // bindPackageInfo reads the displayed package through getRequireDisplayedPackage, so it runs
      // only when one exists.
      if (detailState.getDisplayedPackage() != null) {
        bindPackageInfo(view);
      }
    } else {
      // The loader saves what it loads, which the content observer would answer with another load;
      // setupViews registers it again once the load is done.
      if (contentObserver != null) view.getContext().getContentResolver().unregisterContentObserver(contentObserver);
      view.removeCallbacks(showProgressRunnable);
      // With the 500 ms delay a reload that ends sooner never shows the spinner.
      view.postDelayed(showProgressRunnable, 500);
      loadPackageData();
    }
  }

  /**
   * Records the event as detailState's source. When isResumed() holds, the refresh is posted 200 ms later
   * and any earlier post is dropped, so a burst of events gives one refresh. Otherwise forceShow
   * is set and the source is kept for u1 to replay.
   */
  private void handleEvent(PackageEvent event) {
    final View view = getView();
    detailState.setSource(event);
    if (isResumed()) {
      // Example: an install and a replace arriving within 200 ms both post, but the first post is
      // removed, so postInstallRunnable runs once with the source OnReplaced.
      detailState.setForceShow(false);
      if (view != null) {
        view.removeCallbacks(postInstallRunnable);
        view.postDelayed(postInstallRunnable, 200);
      }
    } else {
      detailState.setForceShow(true);
      // keep the source
      if (view != null) {
        // Removing the pending post keeps the refresh from running while the fragment is not
        // resumed; the event waits for onResume.
        view.removeCallbacks(postInstallRunnable);
      }
    }
  }

  /**
   * A missing id is ignored, because setViewEnabled skips a null view.
   */
  private static void setEnabledById(View rootView, @IdRes int id, boolean enable) {
    final View view = rootView.findViewById(id);
    setViewEnabled(view, enable);
  }

  private static void setViewEnabled(@Nullable View view, boolean enable) {
    if (view != null) {
      view.setEnabled(enable);
    }
  }

  /**
   * Stores the package in detailState and in the arguments so a later onLoadFinished selects it
   * again; removing appRevisionId stops onLoadFinished from preferring the revision of the
   * original request. The arguments must already be set, as newInstance does.
   */
  private void selectPackage(AppPackage appPackage) {
    Bundle bundle = getArguments();
    detailState.updateSpecificPackage(appPackage);
    bundle.putParcelable("appSelectedPackage", appPackage);
    bundle.remove("appRevisionId");
  }

  /**
   * Fills the panel from detailState: names, versions, requirements, installed against selected
   * versions, icon, replay buttons and distribution info, then refreshes button visibility. The
   * text and visibility helpers skip ids the current layout lacks.
   */
  private void bindPackageInfo(View view) {
    final AppPackage selected = detailState.getRequireDisplayedPackage();
    final AppPackage displayed = detailState.getRequireDisplayedPackage();
    final AppPackage latest = detailState.getEffectiveLatestPackage();
    final PackageInfo info = detailState.getRequireInstalledPackage().getInstalledPackageInfo();

    // Holds only with an installed PackageInfo and a latest package of the same key; it chooses
    // the icon source, the installed app's own icon when true and the network icon otherwise.
    boolean selectedIsLatest = info != null && latest != null && PackageIdentityKt.getPackageKey(displayed).equals(PackageIdentityKt.getPackageKey(latest));

    setTextById(view, R.id.panel_app_detail_distribution_user, displayed.getAppOwner().getName());
    // Example: name Foo with revision 12 renders a bold Foo followed by a small grey #12;
    // Locale.US keeps the number formatting fixed.
    setTextById(view, R.id.panel_app_detail_application_label, Html.fromHtml(String.format(Locale.US, "<b>%s</b> <font color=\"#999999\"><small>#%d</small></font>", displayed.getName(), displayed.getRevision())));
    setTextById(view, R.id.panel_app_detail_package_name, Html.fromHtml(getString(R.string.panel_package_name, displayed.getPackageName(), displayed.getVersionName(), displayed.getVersionCode())));

    final String message = displayed.getMessage();
    if (!TextUtils.isEmpty(message)) {
      setTextById(view, R.id.panel_app_detail_message, message);
      setVisibilityById(view, R.id.panel_app_detail_message, true, false);
    } else {
      // message box might be already available. get rid of it.
      setVisibilityById(view, R.id.panel_app_detail_message, false, false);
    }

    if (!selectedIsLatest) {
      String iconUri = displayed.getIcon();
      if (!TextUtils.isEmpty(iconUri)) {
        final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.panel_app_detail_app_icon);
        // A path starting with a slash is joined to App.getBaseUrl(); other values are used as
        // full URLs. Example: /icons/a.png becomes the base URL followed by /icons/a.png.
        imageView.setImageUrl(iconUri.startsWith("/") ? App.getBaseUrl() + iconUri : iconUri);
      }
    }

    // The requirements line compares this device's API level with the package's minimum, each also
    // given as a version name from AndroidVersions.
    final int min = selected.getMinSdkVersion();
    final int current = Build.VERSION.SDK_INT;
    final String versionName = AndroidVersions.getVersionName(current);
    final String minVersionInfo = AndroidVersions.getVersionName(min);
    setTextById(view, R.id.panel_app_detail_requirement_2, Html.fromHtml(getString(R.string.panel_app_detail_requirement_text_2, current, min, versionName, minVersionInfo)));

    if (info != null) {
      setTextById(view, R.id.panel_app_detail_installed_version, getString(R.string.panel_app_detail_installed_version, info.versionName, info.versionCode));
      setTextById(view, R.id.panel_app_detail_version, Html.fromHtml(getString(R.string.panel_app_detail_version, info.versionName, info.versionCode)));
      setTextById(view, R.id.panel_app_detail_distribution, Html.fromHtml(getString(R.string.panel_app_detail_distribution, selected.getAppOwner().getName())));
      setTextById(view, R.id.panel_app_detail_installed_version_code, Html.fromHtml(getString(R.string.panel_app_detail_installed_version_code, info.versionCode, selected.getVersionCode())));
      // applicationInfo can be null in a PackageInfo, so the installed target SDK falls back to 0.
      final int target = info.applicationInfo != null ? info.applicationInfo.targetSdkVersion : 0;
      setTextById(view, R.id.panel_app_detail_target, Html.fromHtml(getString(R.string.panel_app_detail_target, target, selected.getTargetSdkVersion())));

      if (selectedIsLatest) {
        final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.panel_app_detail_app_icon);
        // Clearing drops any network image before the installed app's icon is set.
        imageView.clear();
        final PackageManager pm = getActivity().getPackageManager();
        final Drawable icon = pm.getApplicationIcon(info.applicationInfo);
        imageView.setImageDrawable(icon);
      }

      // The update block is shown only when the installed revision differs from the selected one.
      if (detailState.getMatchesSelection() && latest != null && !Objects.equals(detailState.getRequireInstalledPackage().getInstalledSerial(), selected.getRevision())) {
        // Example: installed serial 7 and selected revision 9 show the update button with notes
        // for revision 9; a null installed serial also differs from any revision, so the block
        // shows as well.
        setVisibilityById(view, R.id.update_button, true, false);
        setVisibilityById(view, R.id.releasenote_bundle_information, true, true);
        setTextById(view, R.id.releasenote_version_information, getString(R.string.panel_app_detail_installed_version_message, selected.getRevision(), selected.getVersionName(), selected.getVersionCode()));
        final String text = selected.getMessage();
        if (TextUtils.isEmpty(text)) {
          setVisibilityById(view, R.id.releasenote_version_message, false, false);
        } else {
          setVisibilityById(view, R.id.releasenote_version_message, true, false);
          setTextById(view, R.id.releasenote_version_message, text);
        }
      } else {
        setVisibilityById(view, R.id.update_button, false, false);
        setVisibilityById(view, R.id.releasenote_bundle_information, false, true);
      }
    }

    // The run button is enabled only when a launch intent exists for the displayed package.
    setEnabledById(view, R.id.current_run_button, LeanbackLauncher.getLaunchIntent(getActivity(), displayed.getPackageName()) != null);

    // Without replay availability all three replay buttons are hidden; otherwise they follow the
    // view model's current recording state once viewModel exists.
    if (!isReplayCaptureAvailable(latest)) {
      setVisibilityById(view, R.id.replay_run_button, false, false);
      setVisibilityById(view, R.id.replay_preview_button, false, false);
      setVisibilityById(view, R.id.replay_pause_button, false, false);
    } else if (viewModel != null) {
      updateReplayButtons(view, viewModel.getRecordingState().getValue());
    }

    final Distribution distribution = detailState.getDistribution();
    if (distribution != null) {
      setVisibilityById(view, R.id.panel_app_detail_distribution_information, true, false);
      setTextById(view, R.id.panel_app_detail_distribution_title, distribution.getTitle());
      final TextView message_box = (TextView) view.findViewById(R.id.panel_app_detail_distribution_message);
      message_box.setText(distribution.getReleaseNote());
      UrlificationMessageBoxKt.urlify(message_box, 0x0f);

      // getUpdatedAt is treated as seconds and multiplied into milliseconds with a long literal,
      // so the product uses long arithmetic. Example: 1500 becomes 1,500,000 ms.
      setTextById(view, R.id.panel_app_detail_distribution_pubdate, DateFormat.getDateTimeInstance().format(new Date(distribution.getUpdatedAt() * 1000l)));

      updateDistributionUser(view);
    }

    updateButtons(view);
  }

  /**
   * Takes the part before the first colon, Base64-decodes it and parses the UTF-8 text into
   * AppMetadata. Null input or input without a colon gives null. Example: abc:def decodes only
   * abc.
   */
  @Nullable
  private AppMetadata parseMetadata(String base64) {
    if (base64 == null) return null;
    if (!base64.contains(":")) return null;
    byte[] encryptedMetadata = Base64Codec.decode(base64.split(":", 2)[0], true);
    try {
      return MapJsonEncoder.decode(new String(encryptedMetadata, "utf-8"), AppMetadata.class);
    } catch (UnsupportedEncodingException e) {
      // ignore invalid metadata
      return null;
    }
  }

  private static void setTextById(View view, @IdRes int resId, CharSequence text) {
    TextView textView = (TextView) view.findViewById(resId);
    if (textView != null) {
      textView.setText(text);
    }
  }

  /**
   * A missing id is ignored, because setVisibilityAnimated returns on a null view.
   */
  private static void setVisibilityById(View view, @IdRes int rootId, boolean visible, boolean animate) {
    final View targetView = view.findViewById(rootId);
    setVisibilityAnimated(targetView, visible, animate);
  }

  /**
   * Changes visibility and fades only when the state actually changes, so repeated calls with the
   * same value do not restart animations. Hiding always means GONE, and INVISIBLE counts as not
   * shown: an INVISIBLE view asked to show becomes VISIBLE, and one asked to hide becomes GONE.
   */
  private static void setVisibilityAnimated(@Nullable View view, boolean visible, boolean animate) {
    if (view == null) return;
    final int actual = view.getVisibility();

    if (visible && (actual != View.VISIBLE)) {
      view.setVisibility(View.VISIBLE);
      if (animate) {
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        view.startAnimation(animation);
      }
    } else if (!visible && (actual != View.GONE)) {
      view.setVisibility(View.GONE);
      if (animate) {
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        view.startAnimation(animation);
      }
    }
  }

  /**
   * Does nothing below Android Q or without a latest package; otherwise it opens the capture
   * launcher for the latest package.
   */
  public void startReplayCapture() {
    if (!AndroidVersion.isAndroidQOrLater()) return;

    AppPackage latestPackage = detailState.getEffectiveLatestPackage();
    if (latestPackage == null) return;

    Intent intent = ReplayCaptureLauncherActivity.createIntent(requireContext(), latestPackage);
    startActivity(intent);
  }

  /**
   * The flag is recorded before the dialog is shown, so the granted branch of
   * activateCaptureFeature shows the dialog at most once.
   */
  private void markCaptureFeatureEnabled() {
    captureFeature.markSadSent();
    CaptureFeatureDialog.show(requireActivity().getSupportFragmentManager(), true);
  }

  /**
   * Granted shows the dialog only if it was not shown before; denied shows it only while the
   * permission can still be asked for; needing a rationale always shows it; any other subtype
   * throws IllegalStateException naming its class.
   */
  private void activateCaptureFeature() {
    PermissionDecision decision = PermissionDecision.of(requireActivity(), Permission.ACTIVATE_CAPTURE_FEATURE);

    if (decision instanceof PermissionDecision.Granted) {
      if (!captureFeature.isSadSent()) {
        markCaptureFeatureEnabled();
      }
    } else if (decision instanceof PermissionDecision.Denied) {
      if (decision.canAskAgain()) {
        markCaptureFeatureEnabled();
      }
    } else if (decision instanceof PermissionDecision.NeedsRationale) {
      markCaptureFeatureEnabled();
    } else {
      String message = String.format(Locale.US, "%s needs to be handled", decision.getClass().getSimpleName());
      throw new IllegalStateException(message);
    }
  }

  /**
   * Reads the request from the arguments and starts loader 1 when a distribution id is known,
   * otherwise loader 0 by owner and package name, taking missing values from the presupplied
   * package. Without enough data, showError reports that no such package exists.
   */
  private void loadPackageData() {
    Bundle bundle = requireArguments();
    final AppPackage presuppliedPackage = bundle.getParcelable("appPackage");
    String authorId = bundle.getString("appAuthorId");
    String packageName = bundle.getString("appPackageName");
    final int revisionId = bundle.getInt("appRevisionId", 0);
    final String from = bundle.getString("from");
    final String loginUser = bundle.getString("loginUser");
    // The appDistributionId argument wins; otherwise the presupplied package supplies its
    // distribution id, and with neither the id is null.
    final String distributionId = bundle.getString("appDistributionId") != null ? bundle.getString("appDistributionId") : (presuppliedPackage != null ? presuppliedPackage.getDistributionId() : null);
    final String passKey = bundle.getString("passKey");

    if (distributionId != null) {
      final LoaderManager lm = LoaderManager.getInstance(this);

      Bundle args = new Bundle();
      args.putString("appDistributionId", distributionId);
      args.putString("passKey", passKey);
      args.putString("from", from);

      // initLoader returns an existing loader with id 1 instead of starting over; onLoadFinished
      // destroys both loaders so the next call loads again.
      lm.initLoader(1, args, this);
      return;
    }

    if (authorId == null || packageName == null) {
      if (presuppliedPackage == null) {
        showError(getActivity().getString(R.string.general_no_such_package));
        return;
      }
      authorId = presuppliedPackage.getAppOwner().getName();
      packageName = presuppliedPackage.getPackageName();
    }

    // Checked again because the presupplied package may itself lack an owner name or package name.
    if (authorId == null || packageName == null) {
      showError(getActivity().getString(R.string.general_no_such_package));
      return;
    }

    final LoaderManager lm = LoaderManager.getInstance(this);
    Bundle args = new Bundle();
    args.putString("appAuthorId", authorId);
    args.putString("appPackageName", packageName);
    // Revision 0 is the default when no revision argument was given.
    args.putInt("appRevisionId", revisionId);
    args.putString("from", from);
    args.putString("loginUser", loginUser);
    lm.initLoader(0, args, this);
  }

  /**
   * Turns the loader panel into an error state with a retry button that requests a reload through
   * handleEvent. When the label view is not found, the message is kept in errorMessage for
   * showProgressRunnable.
   */
  private void showError(String message) {
    final View view = getView();
    final TextView messageView = (TextView) view.findViewById(R.id.panel_loader_label);
    final Button button = (Button) view.findViewById(R.id.panel_loader_button);
    if (messageView != null) {
      messageView.setText(message);
      view.findViewById(R.id.panel_loader_progress_bar).setVisibility(View.GONE);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleEvent(PackageEvent.OnReloadingPackageRequested);
        }
      });
      button.setVisibility(View.VISIBLE);
    } else {
      errorMessage = message;
    }
  }

  /**
   * Starts the login screen with request code 1; onActivityResult reloads on RESULT_OK and closes
   * the activity otherwise. With a package name argument, the package login is used and receives
   * the login user from the metadata parsed out of the appAuthorId argument.
   */
  private void openLogin() {
    Bundle args = requireArguments();
    String packageName = args.getString("appPackageName");
    String metadata = args.getString("appAuthorId");
    AppMetadata appMetadata = parseMetadata(metadata);
    String treatmentUser = appMetadata != null ? appMetadata.getLoginUser() : null;
    startActivityForResult(TextUtils.isEmpty(packageName) ? LoginActivity.createIntent(requireContext()) : LoginActivity.createPackageIntent(requireContext(), packageName, treatmentUser), 1);
  }

  /**
   * Sets visibility of the action buttons and status messages from detailState. The install and
   * update actions hide while the progress bar shows or a transfer issue exists, and each
   * TransferResult subtype shows its own message. Example: a Skipped issue hides Install and shows
   * already_installed_message.
   */
  private void updateButtons(View view) {
    AppPackage installedPackage = detailState.getInstalledPackage();
    AppPackage selectedPackage = detailState.getDisplayedPackage();
    Distribution distribution = detailState.getDistribution();
    boolean isInstalled = installedPackage != null && installedPackage.getInstalledSignature() != null;
    TransferResult issue = detailState.getFindIssue();
    boolean hasDistributionInfo = distribution != null;
    boolean isDistributionLoaded = hasDistributionInfo && detailState.getLoaded();

    // Clearing pendingProgress here ends the transition message once installing apps is allowed.
    if (UnknownSourcesChecker.canInstallApps(getActivity())) {
      pendingProgress = false;
    }

    View progressView = requireView().findViewById(R.id.install_progress_bar);
    // A layout without a progress bar counts as not in progress.
    boolean visible = progressView == null || progressView.getVisibility() != View.VISIBLE;
    visible = visible && (issue == null);

    setVisibilityById(view, R.id.install_button, visible, false);
    setVisibilityById(view, R.id.update_action_bundle, visible, false);
    setVisibilityById(view, R.id.update_button, visible, false);
    setVisibilityById(view, R.id.action_bundle, !hasDistributionInfo || isDistributionLoaded, false);
    setVisibilityById(view, R.id.history_button, true, false);
    setVisibilityById(view, R.id.failure_message, issue instanceof TransferResult.Completed, true);
    setVisibilityById(view, R.id.unchanged_message, issue instanceof TransferResult.Unchanged, true);
    setVisibilityById(view, R.id.already_installed_message, issue instanceof TransferResult.Skipped, true);
    setVisibilityById(view, R.id.failure_setup_message, issue instanceof TransferResult.Failed, true);
    setVisibilityById(view, R.id.transition_message, pendingProgress && issue == null, true);
    setVisibilityById(view, R.id.distribution_actions, isDistributionLoaded, true);
    // The seamless message needs an installed package with a signature, no installed serial and no
    // difference from the installed package; the institutional message appears whenever there is a
    // difference.
    setVisibilityById(view, R.id.seamless_update_message, isInstalled && installedPackage.getInstalledSerial() == null && !detailState.getDiffersFromInstalled(), true);
    setVisibilityById(view, R.id.institutional_update_message, isInstalled && detailState.getDiffersFromInstalled(), true);

    // The capture button hides after a Completed issue even when the displayed package declares
    // DeviceCapture.
    boolean showCaptureButton = !(issue instanceof TransferResult.Completed) && selectedPackage != null && selectedPackage.getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE);
    setVisibilityById(view, R.id.capture_button, showCaptureButton, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_app_detail, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      startInstallRequested = getArguments().getBoolean("startInstall");
    } else {
      if (Build.VERSION.SDK_INT >= 33) {
        detailState = savedInstanceState.getParcelable("state", PackageSelection.class);
      } else {
        detailState = savedInstanceState.getParcelable("state");
      }
    }
    captureFeature = CaptureFeaturePreferences.fromContext(requireContext());
  }

  /**
   * Builds the argument bundle and replaces the container's fragment with a new instance tagged
   * AppDetailFragment. A given package overrides the owner, package name, revision and
   * distribution id arguments; a negative revisionId is left out, so the loader later uses 0.
   */
  public static void newInstance(FragmentManager fragmentManager, int containerId, AppPackage appPackage, String authorId, String packageName, int revisionId, String from, String loginUser, String distributionId, String distributionUser, String passKey, boolean startInstall) {
    final Bundle args = new Bundle();

    if (appPackage != null) {
      args.putParcelable("appPackage", appPackage);
      args.putParcelable("appSelectedPackage", appPackage);
      args.putString("appDistributionId", appPackage.getDistributionId());
    } else {
      if (authorId != null) {
        args.putString("appAuthorId", authorId);
      }
      if (packageName != null) {
        args.putString("appPackageName", packageName);
      }
      if (revisionId >= 0) {
        args.putInt("appRevisionId", revisionId);
      }
      if (distributionId != null) {
        args.putString("appDistributionId", distributionId);
      }
    }

    if (from != null) {
      args.putString("from", from);
    }

    if (loginUser != null) {
      args.putString("loginUser", loginUser);
    }

    // userDisplayName is stored only with a distribution id; onLoadFinished saves it as the
    // display name for the distribution's access key.
    if (distributionId != null) {
      args.putString("userDisplayName", distributionUser);
    }

    if (passKey != null) {
      args.putString("passKey", passKey);
    }

    args.putBoolean("startInstall", startInstall);

    AppDetailFragment detailFragment = new AppDetailFragment();
    detailFragment.setArguments(args);
    fragmentManager.beginTransaction().replace(containerId, detailFragment, "AppDetailFragment").commit();
  }

  /**
   * Subscribes the installed package through FCMMessageListenerService after a load; nothing
   * happens without an installed package or when detached.
   */
  private void registerMessageListener() {
    FragmentActivity activity = getActivity();
    AppPackage installedPackage = detailState.getInstalledPackage();

    if (installedPackage == null || activity == null) {
      return;
    }
    FCMMessageListenerService.subscribe(requireContext(), installedPackage);
  }

  @Override
  public void onLoadFinished(Loader<AppPackage> loader, AppPackage appPackage) {
    PackageLoader packageLoader = (PackageLoader) loader;
    Bundle bundle = requireArguments();

    if (appPackage == null) {
      PackageSelection fallbackState = new PackageSelection();
      fallbackState.updateSpecificPackage((AppPackage) bundle.getParcelable("appSelectedPackage"));
      detailState = fallbackState;
      final String message = packageLoader.getErrorMessage();
      // Authentication is matched by substring, the other three texts case-insensitively in full;
      // any other non-empty text shows a toast plus the loading error and keeps the screen open.
      if (message != null && message.contains("you are not authenticated")) {
        openLogin();
      } else {
        String description = message;

        if ("distribution not found".equalsIgnoreCase(message)) {
          description = getString(R.string.general_no_such_distribution);
        } else if ("invalid key".equalsIgnoreCase(message)) {
          String distributionId = (String) bundle.get("appDistributionId");
          if (distributionId == null) {
            AppPackage installedPackage = (AppPackage) bundle.getParcelable("appPackage");
            distributionId = installedPackage.getDistributionId();
          }
          // With a distribution id, its passcode page opens in the browser and this activity
          // closes. Example: id abc gives the base URL followed by distributions/abc/passcode.
          if (distributionId != null) {
            Uri uri = Uri.parse(App.getBaseUrl()).buildUpon().
                appendEncodedPath("distributions").
                appendEncodedPath(distributionId).
                appendEncodedPath("passcode").
                build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            BrowserLauncher.openInBrowser(requireActivity(), intent, false);
            requireActivity().finish();
            return;
          } else {
            description = getString(R.string.general_no_such_package);
          }
        } else if ("unknown device".equalsIgnoreCase(message)) {
          // An unknown device enqueues UpdateDeviceWorker, then shows the authorization message
          // and closes like the other cases.
          UpdateDeviceWorker.enqueue(requireContext());
          description = getString(R.string.general_device_authorization_failed);
        } else if (!TextUtils.isEmpty(message)) {
          Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
          showError(getString(R.string.error_loading_package));
          return;
        }

        if (!TextUtils.isEmpty(description)) {
          Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
        }

        // Every null-result path that reaches here closes the activity, with a toast when a
        // description exists.
        getActivity().finish();
      }
    } else {
      // distributed marks the data as loaded, so the next refreshDetail rebuilds the panel instead
      // of reloading.
      detailState.setDistributed(true);
      detailState.updateLatestPackage(appPackage);
      detailState.setInstalledPackage(packageLoader.getInstalledPackage());

      // Example: requested revision 5 with latest revision 5 selects the loaded package; requested
      // 0 against latest 5 selects the appSelectedPackage argument, which may be null when none
      // was given.
      if (bundle.getInt("appRevisionId", 0) == appPackage.getRevision()) {
        selectPackage(appPackage);
      } else {
        selectPackage((AppPackage) bundle.getParcelable("appSelectedPackage"));
      }

      if (appPackage.isOnDistribution()) {
        if (loader instanceof DistributionPackageLoader) {
          final DistributionPackageLoader distributionLoader = (DistributionPackageLoader) loader;
          final Distribution distribution = distributionLoader.getDistribution();
          // loaded holds only when the distribution has a display name; setupViews uses it to
          // decide whether comments and reports are offered.
          detailState.setLoaded(distribution.getDisplayName() != null);
          detailState.setDistribution(distribution);
          final String userDisplayName = bundle.getString("userDisplayName");
          final String accessKey = distribution.getAccessKey();
          // A random name is stored for the access key only when none is stored and none was
          // passed; a passed non-null name always overwrites the stored one.
          if (DistributionPrefs.getDisplayName(getActivity(), accessKey) == null && TextUtils.isEmpty(userDisplayName)) {
            DistributionPrefs.setRandomName(getActivity(), accessKey);
          } else if (userDisplayName != null) {
            DistributionPrefs.setName(getActivity(), accessKey, userDisplayName);
          }
          final String passKey = bundle.getString("passKey");
          // A non-empty pass key becomes detailState's name, which startInstall wraps in a
          // DistributionPackageKey for the download.
          if (!TextUtils.isEmpty(passKey)) {
            detailState.setName(passKey);
          } else {
            detailState.setName(null);
          }
        } else {
          // A distribution package must come from a DistributionPackageLoader; any other loader
          // throws here.
          throw new ClassCastException(loader.getClass().getName() + " could not be casted");
        }
      }
      setupViews(getView());
      bindPackageInfo(getView());
      registerMessageListener();

      if (startInstallRequested) {
        // the requested install is started only once
        startInstallRequested = false;
        // Before the one-time install the arguments point at the installed package without a
        // distribution id, so a later loadPackageData takes its distribution id, if any, from the
        // installed package.
        bundle.putParcelable("appPackage", detailState.getInstalledPackage());
        bundle.remove("appDistributionId");
        // The post runs startInstall after this callback returns, once setupViews and
        // bindPackageInfo have finished.
        getView().post(new Runnable() {
          @Override
          public void run() {
            startInstall(detailState.getDisplayedPackage());
          }
        });
      }
    }
    // Both loaders are destroyed whatever the outcome, so the next initLoader starts a fresh load
    // instead of returning this result.
    LoaderManager.getInstance(this).destroyLoader(0);
    LoaderManager.getInstance(this).destroyLoader(1);
  }

  /**
   * Distribution packages need the agreement first. The terms dialog shows only when isAdded() and isResumed()
   * hold, and onConfirm calls back here. Asking again for the installed revision only shows a toast.
   * Nothing starts unless detailState is valid.
   */
  public void startInstall(AppPackage appPackage) {
    if (appPackage == null) return;

    Context context = getContext();
    if (context == null) return;
    if (appPackage.isOnDistribution() && !DistributionPrefs.isAgreementAccepted(context)) {
      if (isAdded() && isResumed()) {
        new HtmlDialogFragment().show(getParentFragmentManager(), "agreeTerms");
      }
    } else {
      // The revision installed on the device, not the newest one: a package never installed has no serial.
      AppPackage latest = detailState.getInstalledPackage();
      // Example: installed serial 12 on distribution d1 and a request for revision 12 of d1 only
      // shows the toast; revision 13, or revision 12 of another distribution, downloads.
      if (latest != null &&
          Objects.equals(latest.getInstalledSerial(), appPackage.getRevision()) && TextUtils.equals(latest.getDistributionId(), appPackage.getDistributionId())) {
        Toast.makeText(context, R.string.general_requested_revision_is_already_installed, Toast.LENGTH_SHORT).show();
      } else {
        if (detailState.isValid()) {
          updateProgress(true, getString(R.string.progress_connecting), -1);
          // prevent redundant view update
          ignoreChanges = true;
          // Distribution packages download by distribution id plus the optional pass-key name;
          // other packages by owner name and revision number.
          if (appPackage.getDistributionId() != null) {
            String name = detailState.getName();
            DownloadApkWorker.enqueueDistribution(context, appPackage.getPackageName(), appPackage.getDistributionId(), name != null ? new DistributionPackageKey(name) : null);
          } else {
            DownloadApkWorker.enqueueRevision(context, appPackage.getPackageName(), appPackage.getAppOwner().getName(), appPackage.getRevision());
          }
        }
      }
    }
  }

  /**
   * While progress is true, the action area gives way to a progress bar and message; otherwise it
   * returns and updateButtons runs. The action area is action_bundle, or install_button in layouts
   * without it; nothing changes when the bar, message or both action views are missing.
   */
  private void updateProgress(boolean progress, String message, int written) {
    View view = getView();
    if (view == null) return;

    View ios = view.findViewById(R.id.action_bundle);
    if (ios == null) {
      ios = view.findViewById(R.id.install_button);
    }
    View update = view.findViewById(R.id.update_button);
    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.install_progress_bar);
    TextView progressMessage = (TextView) view.findViewById(R.id.progress_message);

    if (ios == null || progressBar == null || progressMessage == null) {
      return;
    }

    View actions = view.findViewById(R.id.update_action_bundle);
    if (progress) {
      setVisibilityAnimated(progressBar, true, true);
      setVisibilityAnimated(progressMessage, true, true);
      setVisibilityAnimated(ios, false, true);
      setVisibilityAnimated(actions, false, true);
      setViewEnabled(update, false);
    } else {
      setVisibilityAnimated(progressBar, false, true);
      setVisibilityAnimated(progressMessage, false, true);
      setVisibilityAnimated(ios, true, true);
      // update_action_bundle returns only when install_button stands in for the action area, which
      // happens when the layout has no action_bundle.
      setVisibilityAnimated(actions, ios.getId() == R.id.install_button, true);
      setViewEnabled(update, true);
      updateButtons(view);
    }

    if (written < 0) { // not determined (<0)
      progressBar.setIndeterminate(true);
    } else {
      // Example: written 40 shows a determinate bar at 40 of 100.
      progressBar.setIndeterminate(false);
      progressBar.setMax(100);
      progressBar.setProgress(written);
    }

    progressMessage.setText(message);
  }

  private void openReplayCapture() {
    if (!AndroidVersion.isAndroidQOrLater()) return;

    ReplayCaptureLauncherActivity.startReplayCapture(requireContext());
  }

  /**
   * While recording or paused, preview and pause replace the run button; the run button reads
   * resume when capture is still enabled on Android Q or later, and start otherwise.
   */
  private void updateReplayButtons(final View view, RecordState recordState) {
    boolean isOnGoing = recordState == RecordState.RECORDING || recordState == RecordState.PAUSED;
    setVisibilityById(view, R.id.replay_run_button, !isOnGoing, false);
    setVisibilityById(view, R.id.replay_preview_button, isOnGoing, false);
    setVisibilityById(view, R.id.replay_pause_button, isOnGoing, false);

    if (AndroidVersion.isAndroidQOrLater() && ReplayCaptureLauncherActivity.isReplayCaptureEnabled(requireContext())) {
      setTextById(view, R.id.replay_run_button, getString(R.string.panel_app_detail_replay_button_resume));
    } else {
      setTextById(view, R.id.replay_run_button, getString(R.string.panel_app_detail_replay_button_start));
    }
  }

  /**
   * A signed-in user's name is shown and the change-name button hidden; without a session, the
   * anonymous display name stored for the distribution's access key is shown with the change
   * button. With neither, nothing changes.
   */
  private void updateDistributionUser(View view) {
    TextView user = (TextView) view.findViewById(R.id.panel_distribution_user_dialog_button);
    UserSession session = AccountManager.getInstance(view.getContext()).getCurrentAccount();
    User currentUser = session != null ? session.getUser() : null;
    Distribution distributionRecord = detailState.getDistribution();

    if (currentUser != null) {
      user.setText(getString(R.string.panel_app_detail_distribution_user, currentUser.getUserName()));
      view.findViewById(R.id.distribution_change_button).setVisibility(View.INVISIBLE);
    } else if (distributionRecord != null) {
      String displayName = DistributionPrefs.getDisplayName(getActivity(), distributionRecord.getAccessKey());
      user.setText(getString(R.string.panel_app_detail_distribution_user, getString(R.string.panel_app_detail_distribution_user_anonymous, displayName)));
      view.findViewById(R.id.distribution_change_button).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader<AppPackage> loader) {
  }

  /**
   * Starts the uninstaller for the installed package with request code 5 and the false flag, then
   * sets forceShow so onResume passes the stored source to handleEvent. Unlike onLeaveConfirmed it
   * leaves uninstallPending unset, so the result refreshes the screen instead of closing it.
   */
  public void launchInstaller() {
    startActivityForResult(UninstallerLauncher.createIntent(requireContext(), detailState.getRequireInstalledPackage().getAppOwner().getName(), detailState.getRequireInstalledPackage().getPackageName(), false, detailState.getRequireInstalledPackage().getDistributionId()), 5);
    detailState.setForceShow(true);
  }

  @Override
  public void onClick(View v) {
    // Request codes started from here: 2 for the binary list, whose result selects a revision; 3
    // for the display-name change, whose result refreshes the user line; 4 for the distribution
    // list; and 5 through launchInstaller.
    switch (v.getId()) {
      case R.id.install_button:
      case R.id.update_button:
        // Install and update both download the displayed package through startInstall.
        startInstall(detailState.getDisplayedPackage());
        break;
      case R.id.comment_button:
        final AppPackage installedPackage = detailState.getInstalledPackage();
        if (installedPackage != null) {
          startActivity(CommentListActivity.createIntent(requireContext(), installedPackage));
        }
        break;
      case R.id.change_button:
        final Intent intent = new Intent(getActivity(), DistributionListActivity.class);
        intent.putExtra("package", detailState.getInstalledPackage());
        startActivityForResult(intent, 4);
        break;
      case R.id.distribution_change_button: {
        final Intent editIntent = new Intent(getActivity(), DistributionChangeDisplayNameActivity.class);
        editIntent.putExtra("distributionId", detailState.getDistribution().getAccessKey());
        startActivityForResult(editIntent, 3);
        break;
      }
      case R.id.distribution_leave_button:
        new ConfirmDialogFragment().show(getParentFragmentManager(), "leaveConfirm");
        break;
      case R.id.app_info_button:
        AppInfoLauncher.open(requireActivity(), detailState.getInstalledPackage().getPackageName());
        break;
      case R.id.current_run_button:
        LeanbackLauncher.launchApp(getActivity(), detailState.getInstalledPackage().getPackageName());
        break;
      case R.id.replay_pause_button:
        openReplayCapture();
        break;
      case R.id.replay_preview_button:
        openReplayPreview();
        break;
      case R.id.replay_run_button:
        startReplayCapture();
        break;
      case R.id.history_button:
        startActivityForResult(BinaryListActivity.createIntent(requireContext(), detailState.getInstalledPackage()), 2);
        break;
      case R.id.uninstall_button:
      case R.id.already_installed_uninstall_button:
      case R.id.failure_setup_uninstall_button:
      case R.id.unchanged_uninstall_button:
        launchInstaller();
        break;
      case R.id.report_violation_button:
        // Report requests go to the view model with the distribution's access key, which
        // getRequireDistribution expects to exist.
        viewModel.onRequestedReportViolation(detailState.getRequireDistribution().getAccessKey());
        break;
    }
  }

  @Override
  public void onConfirm() {
    startInstall(detailState.getDisplayedPackage());
  }

  /**
   * Marks the leave as pending and starts the uninstaller with the true flag and request code 5;
   * the activity then closes when the result carries e.HLD or InstallCallback.onFinished runs.
   */
  @Override
  public void onLeaveConfirmed() {
    uninstallPending = true;
    startActivityForResult(UninstallerLauncher.createIntent(requireContext(), detailState.getRequireInstalledPackage().getAppOwner().getName(), detailState.getRequireInstalledPackage().getPackageName(), true, detailState.getRequireInstalledPackage().getDistributionId()), 5);
    detailState.setForceShow(true);
  }

  @Override
  public void onCancel() {
    // A cancel from the dialog closes the whole activity.
    requireActivity().finish();
  }

  @Override
  public Loader<AppPackage> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case 0:
        return new PackageLoader(getActivity(), args.getString("appAuthorId"), args.getString("appPackageName"),
            args.getInt("appRevisionId", 0), args.getString("from"),
            args.getString("loginUser"));

      case 1:
        return new DistributionPackageLoader(getActivity(), args.getString("appDistributionId"), args.getString("passKey"));
    }
    return null;
  }

  @Override
  public void onRationaleConfirmed(Permission permission) {
    // API 33 and later request the runtime permission; older versions open the notification
    // settings instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      permissionLauncher.launch(permission);
    } else {
      installLauncher.launch(Unit.INSTANCE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent data) {
    super.onActivityResult(requestCode, responseCode, data);
    switch (requestCode) {
      case 1:
        if (responseCode == Activity.RESULT_OK) {
          handleEvent(PackageEvent.OnReloadingPackageRequested);
        } else {
          getActivity().finish();
        }
        break;

      case 2:
        if (responseCode == Activity.RESULT_OK) {
          // The chosen revision comes back in the e.AP extra and becomes the selection before the
          // refresh.
          selectPackage((AppPackage) data.getParcelableExtra("e.AP"));
          handleEvent(PackageEvent.OnPackageRevisionChanged);
        }
        break;

      case 3:
        if (responseCode == Activity.RESULT_OK) {
          // Only the user line is rebuilt; the rest of the panel stays as it is.
          updateDistributionUser(getView());
        }
        break;

      case 5:
        // Only a successful result carrying e.HLD after a confirmed leave closes the activity; any
        // other result clears uninstallPending and reloads as uninstalled.
        if (responseCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("e.HLD", false) && uninstallPending) {
          getActivity().finish();
        } else {
          uninstallPending = false;
          handleEvent(PackageEvent.OnUninstalled);
        }
        break;
    }
  }

  /**
   * Replays an event that arrived while isResumed() did not hold. Otherwise only the buttons are
   * refreshed.
   */
  @Override
  public void onResume() {
    super.onResume();

    if (detailState.getForceShow()) {
      handleEvent(detailState.getSource());
    } else {
      updateButtons(getView());
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The factory builds AppDetailFragmentScope with this context; scoping to the activity keeps
    // the instance across this fragment's view re-creations.
    viewModel = new ViewModelProvider(requireActivity(), new AppDetailFragmentScope.ViewModelFactory(requireContext())).get(AppDetailFragmentScope.class);

    // distinctUntilChanged drops a repeated equal state, so the same toast is not shown twice in a
    // row.
    Transformations.distinctUntilChanged(viewModel.getState()).observe(getViewLifecycleOwner(), viewState -> {
      if (viewState instanceof AppDetailFragmentScope.ViewState.Idle) {
        AppDetailFragmentScope.ViewState.Idle idle = (AppDetailFragmentScope.ViewState.Idle) viewState;
        if (idle.getToastMessage() != null) {
          Toast.makeText(requireContext(), idle.getToastMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Each new non-null URL opens in the browser; a null value does nothing.
    Transformations.distinctUntilChanged(viewModel.getMessage()).observe(getViewLifecycleOwner(), url -> {
      if (url == null) return;
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      BrowserLauncher.openInBrowser(requireContext(), intent, true);
    });

    // Recording-state changes update the replay buttons only while canCaptureReplay holds.
    Transformations.distinctUntilChanged(viewModel.getRecordingState()).observe(getViewLifecycleOwner(), recordState -> {
      if (!canCaptureReplay()) return;
      updateReplayButtons(view, recordState);
    });

    // A restored state with distributed set rebuilds the panel from saved data without loading;
    // otherwise the first refresh starts the load.
    refreshDetail(view);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving detailState lets onCreate restore the loaded packages and pending event when the
    // fragment is re-created.
    outState.putParcelable("state", detailState);
  }

  @Override
  public boolean onDetectObscuredWindow(MotionEvent event) {
    // The overlay warning is shown once per touch, on ACTION_DOWN, and false is returned in every
    // case.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      OverlayWarnings.showOverlayAppWarning(getParentFragmentManager());
    }
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    final FragmentActivity activity = getActivity();
    if (contentObserver != null) {
      activity.getContentResolver().unregisterContentObserver(contentObserver);
      contentObserver = null;
    }
  }
}

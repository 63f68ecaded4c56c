/*
 * Hands an APK install or a package uninstall to the system installer and reports the outcome.
 * onCreate reads the package, update flag and chosen action from the launching intent, and an
 * InstallMonitor runs from onCreate until onDestroy. onActivityResult sends request code 1 to
 * install handling and 2 to uninstall handling, and passes the result on to the caller. On
 * privileged devices a successful run also tells AppManagerService about the change, and the
 * activity stays open until the monitor reports the result.
 */
package com.zenvevex.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zenvevex.R;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.helper.PrivilegeChecker;
import com.zenvevex.model.ApkFiles;
import com.zenvevex.progress.InstallMonitor;
import com.zenvevex.service.AppManagerService;
import com.zenvevex.util.service.ServiceLauncher;

import java.io.File;

public class InstallerActivity extends Activity implements InstallMonitor.InstallListener {

	private AppPackage appPackage;

	private boolean isUpdate;

	private InstallMonitor installMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		appPackage = intent.getParcelableExtra("package");
		isUpdate = intent.getBooleanExtra("isUpdate", false);

		// Skipped when the activity is recreated from saved state, so the installer screen is not
		// launched a second time.
		if (savedInstanceState==null) {
			if (intent.getBooleanExtra("uninstall", false)) {
				uninstallApp(appPackage.getPackageName());
			} else {
				final String packagePath = intent.getStringExtra("packagePath");
				final String originatingUri = intent.getStringExtra("originatingUri");
				installApk(packagePath, originatingUri);
			}
		}

		// Created on every onCreate, recreation included; its callbacks below decide when a
		// privileged, successful run closes.
		installMonitor = new InstallMonitor(this, appPackage, this);
		installMonitor.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		installMonitor.stop();
	}

	private void uninstallApp(String packageName) {
		Uri packageURI = Uri.fromParts("package", packageName, null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

		// Privileged devices use the uninstall action with EXTRA_RETURN_RESULT so the result code
		// carries the outcome; request code 2 matches onActivityResult.
		if (isPrivileged()) {
			uninstallIntent.setAction(Intent.ACTION_UNINSTALL_PACKAGE);
			uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		}

		startActivityForResult(uninstallIntent, 2);
	}

	private void installApk(String packagePath, String originatingUri) {
		Intent intent = new Intent();

		Uri fileUri;
		File file = ApkFiles.getFile(this, packagePath);
		if (Build.VERSION.SDK_INT >= 24) {
			fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			fileUri = Uri.fromFile(file);
		}
		intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

		// for API less than 16
		if (Build.VERSION.SDK_INT < 16) {
			intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		}
		if (Build.VERSION.SDK_INT >= 17) {
			intent.putExtra(Intent.EXTRA_ORIGINATING_URI, Uri.parse(originatingUri));
		}

		if (isPrivileged()) {
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		}

		// The stock installer package is tried first; if it has no matching activity, the
		// restriction is cleared so any installer may handle request code 1.
		try {
			intent.setPackage("com.android.packageinstaller");
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			intent.setPackage(null);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				onInstallResult(resultCode, data);
				break;

			case 2:
				onUninstallResult(resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}

		setResult(resultCode, data);

		// Only a privileged, successful run stays open, waiting for onInstalled, onUpdated or
		// onDismissed to finish it.
		if (!isPrivileged() || resultCode != RESULT_OK) {
			finish();
		}
	}

	private void onUninstallResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		notifyPackageEvent(appPackage, Intent.ACTION_PACKAGE_REMOVED);
	}

	private void onInstallResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		// isUpdate chooses the event: replaced for an update, added for a fresh install.
		notifyPackageEvent(appPackage, isUpdate ? Intent.ACTION_PACKAGE_REPLACED : Intent.ACTION_PACKAGE_ADDED);
	}

	private void notifyPackageEvent(AppPackage appPackage, String action) {
		// nothing to do on not privileged devices.
		if (!isPrivileged()) {
			return;
		}

		Intent intent = new Intent(this, AppManagerService.class);
		intent.putExtra("packageName", appPackage.getPackageName());
		intent.putExtra("explicitly", true);
		intent.putExtra("appPackage", appPackage);
		intent.setAction(action);
		ServiceLauncher.launch(this, intent);
	}

	@Override
	public void onInstalled() {
		if (isPrivileged()) {
			Toast.makeText(this, R.string.installer_activity_result_installed, Toast.LENGTH_SHORT).show();
			finishAfterDelay(100);
		}
	}

	@Override
	public void onUpdated() {
		if (isPrivileged()) {
			Toast.makeText(this, R.string.installer_activity_result_updated, Toast.LENGTH_SHORT).show();
			finishAfterDelay(100);
		}
	}

	/**
	 * Finishes on any device, unlike the installed and updated callbacks, which act only when
	 * privileged.
	 */
	@Override
	public void onDismissed() {
		finishAfterDelay(100);
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onProgress(int percentage) {
	}

	@Override
	public void onIdle() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFailed() {
	}

	/**
	 * overridePendingTransition(0, 0) drops the closing animation after the delayed finish.
	 */
	private void finishAfterDelay(int delayMs) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, 0);
			}
		}, delayMs);
	}

	private static boolean isPrivileged() {
		return PrivilegeChecker.isPrivileged();
	}
}

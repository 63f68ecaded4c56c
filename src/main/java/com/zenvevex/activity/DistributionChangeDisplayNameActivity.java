/*
 * Dialog-styled screen that edits the display name of one distribution, whose id comes from the
 * launching intent's "distributionId" extra. The field is prefilled from DistributionPrefs. On
 * save, validateDisplayName checks the trimmed text, setLoading locks the form, and a
 * DisplayNameLoader is restarted with the name and id in a Bundle. onLoadFinished either finishes
 * with RESULT_OK or unlocks the form and shows the loader's error message. The loading flag and
 * the last error go into the instance state, so a recreated screen shows the same state and can
 * reattach to a pending loader.
 */
package com.zenvevex.activity;

import com.zenvevex.R;
import app.core.DistributionPrefs;
import app.core.ViewUtils;

import app.account.AccountManager;

import loader.DisplayNameLoader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenvevex.api.entity.ResultMessage;

/**
 * Acts as its own loader callbacks, so this instance receives both the creation call and the
 * result for the single loader id below.
 */
public class DistributionChangeDisplayNameActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<ResultMessage> {
    /**
     * Used by restartLoader in onSaveClick and by initLoader on recreation; onCreateLoader
     * compares against the literal 1, which equals this value.
     */
    private static final int LOADER_ID_DISPLAY_NAME = 1;

    private String distributionId;
    /**
     * Last error text shown to the user, or null; saved and restored across recreation.
     */
    private String lastError;
    /**
     * True from a valid save click until a failed result unlocks the form; it mirrors the enabled
     * state of the field and buttons.
     */
    private boolean loading = false;

    private void loadDistributionId(Intent intent) {
        distributionId = intent.getStringExtra("distributionId");
        // Without an id there is nothing to rename, so the screen closes before the field is
        // filled.
        if (distributionId == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.display_name_edit)).setText(DistributionPrefs.getDisplayName(this, distributionId));
    }

    private void showError(String error) {
        TextView errorView = (TextView) findViewById(R.id.display_name_error);
        errorView.setText(error);
        errorView.setTextColor(-65536);
        errorView.setVisibility(0);
    }

    /**
     * While loading, the field and both buttons are disabled, the buttons fade out to INVISIBLE so
     * they keep their space in the layout, and the progress bar shows. Otherwise the buttons fade
     * back in and the progress bar becomes GONE.
     */
    private void setLoading(boolean isLoading) {
        loading = isLoading;

        EditText displayNameView = (EditText) findViewById(R.id.display_name_edit);
        Button saveButton = (Button) findViewById(R.id.display_name_save);
        Button cancelButton = (Button) findViewById(R.id.display_name_cancel);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.display_name_progress);

        displayNameView.setEnabled(!isLoading);
        saveButton.setEnabled(!isLoading);
        cancelButton.setEnabled(!isLoading);

        int targetVisibility = View.VISIBLE;
        int goneVisibility = View.GONE;

        if (isLoading) {
            targetVisibility = View.INVISIBLE;
            goneVisibility = View.VISIBLE;
        }

        // One animation instance is started on both buttons: fade_out when locking and fade_in
        // when unlocking.
        Animation targetAnim = AnimationUtils.loadAnimation(this, isLoading
                ? android.R.anim.fade_out
                : android.R.anim.fade_in);
        saveButton.setVisibility(targetVisibility);
        saveButton.startAnimation(targetAnim);
        cancelButton.setVisibility(targetVisibility);
        cancelButton.startAnimation(targetAnim);
        progressBar.setVisibility(goneVisibility);
    }

    /**
     * Checks the trimmed text in a fixed order, reports only the first failing rule on the field
     * and moves focus there, and returns true when the name passes. For example, "  Ab " trims to
     * "Ab" and fails as too short before the character check. "ABC" passes the length rules but
     * fails the pattern, which allows only lowercase letters, digits, underscore and hyphen.
     */
    private boolean validateDisplayName() {
        boolean hasError = false;
        EditText displayNameView = (EditText) findViewById(R.id.display_name_edit);
        String displayName = displayNameView.getText().toString().trim();

        if (TextUtils.isEmpty(displayName)) {
            hasError = true;
            displayNameView.setError(getText(R.string.display_name_empty));
            displayNameView.requestFocus();
        } else if (displayName.length() < 3) {
            hasError = true;
            displayNameView.setError(getText(R.string.display_name_too_short));
            displayNameView.requestFocus();
        } else if (displayName.length() > 20) {
            hasError = true;
            displayNameView.setError(getText(R.string.display_name_too_long));
            displayNameView.requestFocus();
        } else if (!displayName.matches("^[a-z0-9_-]+$")) {
            hasError = true;
            displayNameView.setError(getText(R.string.display_name_invalid_chars));
            displayNameView.requestFocus();
        } else {
            // Clears an error message left on the field by an earlier attempt.
            displayNameView.setError(null);
        }

        return !hasError;
    }

    @Override
    public Loader<ResultMessage> onCreateLoader(int id, Bundle bundle) {
        // Any other id gets no loader.
        if (id != 1) {
            return null;
        }

        // Reads the same Bundle keys that onSaveClick writes, so a null bundle would throw here.
        // initLoader on recreation passes null, but it runs only when the loader already exists,
        // so this method is not called again for it.
        return new DisplayNameLoader(this, bundle.getString("distributonId"), bundle.getString("displayName"));
    }

    @Override
    public void onLoadFinished(Loader<ResultMessage> loader, ResultMessage resultMessage) {
        // A null result marks a failed request. The form is unlocked and the loader's error text,
        // if any, is shown, with two known server phrases replaced by shorter wording.
        if (resultMessage == null) {
            setLoading(false);

            lastError = ((DisplayNameLoader) loader).getErrorMessage();

            if (lastError != null) {
                if (lastError.contains("already taken")) {
                    lastError = "The name already used.";
                } else if (lastError.contains("invalid name")) {
                    lastError = "The name cannot be used.";
                }

                TextView errorView = ((TextView) findViewById(R.id.display_name_error));

                if (errorView != null) {
                    errorView.setTextColor(-65536);
                    errorView.setText(lastError);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // On success, RESULT_OK goes back to the caller and the dialog closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultMessage> loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and the window feature are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        setTheme(R.style.DisplayNameDialog);
        requestWindowFeature(1);

        ViewUtils.hideActivityBars(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distribution_change_display_name);

        if (AccountManager.getInstance(this).getCurrentAccount() != null) {
            finish();
        } else {
            loadDistributionId(getIntent());
            if (savedInstanceState != null) {
                // After recreation, the loading state and the last error are reapplied as well.
                loading = savedInstanceState.getBoolean("isLoading", false);

                setLoading(loading);

                // Only an already existing loader is reattached, so initLoader reconnects this
                // activity to its pending result instead of starting a request with null
                // arguments.
                if (loading && LoaderManager.getInstance(this).getLoader(LOADER_ID_DISPLAY_NAME) != null) {
                    LoaderManager.getInstance(this).initLoader(LOADER_ID_DISPLAY_NAME, null, this);
                }

                lastError = savedInstanceState.getString("lastError");

                if (!TextUtils.isEmpty(lastError)) {
                    showError(lastError);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate to restore the error text and the locked form.
        outState.putString("lastError", lastError);
        outState.putBoolean("isLoading", loading);
    }

    /**
     * Click handler for the save button. Nothing is sent if validation fails. The text is read
     * again after validation with the same trimming, so the name that is sent is the one that was
     * validated.
     */
    public void onSaveClick(View view) {
        if (!validateDisplayName()) {
            return;
        }

        setLoading(true);

        String displayName = ((EditText) findViewById(R.id.display_name_edit)).getText().toString().trim();

        Bundle arguments = new Bundle();

        arguments.putString("displayName", displayName);
        arguments.putString("distributonId", distributionId);

        // restarted, so that a retry after a failed save sends the request again
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_DISPLAY_NAME, arguments, this);
    }

    /**
     * Closes without sending anything and reports RESULT_CANCELED.
     */
    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}

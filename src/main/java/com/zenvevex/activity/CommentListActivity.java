/*
 * Shows the comment board of one distribution below a header for its app package. createIntent
 * stores the package under "e.AP" and its distribution id under "e.DI". onCreate closes when the
 * id is missing, binds the header and, on first creation only, adds a CommunicationBoardFragment
 * for that id. The toolbar menu opens CommentComposeActivity for a new comment, a selected comment
 * opens it as a reply, and Up goes to DetailActivity for the same distribution.
 */
package com.zenvevex.activity;

import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zenvevex.App;
import com.zenvevex.R;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Comment;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.google.android.material.appbar.MaterialToolbar;

import app.comments.CommunicationBoardFragment;

public class CommentListActivity extends AppCompatActivity
    implements CommunicationBoardFragment.CommentSelectionListener {

    /**
     * appPackage is dereferenced here, so callers must pass a non-null package. The distribution
     * id is copied into its own extra so the activity reads it without unpacking the package.
     */
    public static Intent createIntent(Context context, @Deprecated AppPackage appPackage) {
        Intent intent = new Intent(context, CommentListActivity.class);

        intent.putExtra("e.AP", appPackage);
        intent.putExtra("e.DI", appPackage.getDistributionId());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewUtils.hideActivityBars(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);
        View rootView = findViewById(R.id.appinfo_root);
        ViewUtils.setSystemBarsVisible(rootView, false, true, false);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        ViewUtils.hideSystemBars(toolbar);
        WindowInsetsControllerCompat insetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }

        // Up targets DetailActivity with the same distribution and startInstall false, so the
        // detail page opens without starting an install.
        toolbar.setNavigationOnClickListener(view -> {
            Intent upIntent = new Intent(this, DetailActivity.class);
            upIntent.putExtra("appDistributionId", getDistributionId());
            upIntent.putExtra("startInstall", false);
            NavUtils.navigateUpTo(this, upIntent);
        });

        toolbar.inflateMenu(R.menu.comment_list);
        // Returning false for any other item leaves it to default menu handling.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.write_comment) {
                Intent intent = new Intent(this, CommentComposeActivity.class);
                intent.putExtra("distributionId", getDistributionId());
                startActivity(intent);
                return true;
            }
            return false;
        });

        // The listeners above read the id only when clicked, so registering them before this check
        // is harmless.
        String distributionId = getDistributionId();
        if (distributionId == null) {
            finish();
            return;
        }

        AppPackage appPackage = getAppPackage();
        bindHeader(appPackage);

        // After recreation the fragment manager restores the board, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, CommunicationBoardFragment.newInstance(distributionId))
                    .commit();
        }
    }

    @Override
    public void onCommentSelected(Comment comment) {
        Intent intent = new Intent(this, CommentComposeActivity.class);
        intent.putExtra("distributionId", getDistributionId());
        // The whole Comment is passed; CommentComposeActivity takes the reply id and the author
        // name from it.
        intent.putExtra("inReplyTo", comment);

        startActivity(intent);
    }

    /**
     * Both getters read the current intent on every call instead of caching the value.
     */
    private AppPackage getAppPackage() {
        return getIntent().getParcelableExtra("e.AP");
    }

    private String getDistributionId() {
        return getIntent().getStringExtra("e.DI");
    }

    private void bindHeader(AppPackage appPackage) {
        ((TextView) findViewById(R.id.app_name)).setText(appPackage.getName());
        ((TextView) findViewById(R.id.user_name)).setText(appPackage.getAppOwner().getName());

        NetworkImageView appIcon = findViewById(R.id.app_icon);
        String icon = appPackage.getIcon();
        // Same icon rule as elsewhere: a path starting with "/" gets App.getBaseUrl() prefixed,
        // and a full URL is kept as it is.
        appIcon.setImageUrl(icon.startsWith("/") ? App.getBaseUrl() + icon : icon);
    }
}

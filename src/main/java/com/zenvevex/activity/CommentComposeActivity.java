/*
 * Lets the user write a comment on one distribution, optionally as a reply and with image
 * attachments, and then hands it off as a background job. initFromIntent requires the
 * "distributionId" extra and closes without it. An "inReplyTo" Comment sets replyToId and the
 * hint, and a "comment" extra pre-fills the text. Picked images are kept as URI strings in
 * imageUris, and each one gets a ThumbnailLoadTask that adds a thumbnail with a remove button to
 * the strip. submitComment packs the text, reply id, image URIs and device info into a ReportJob
 * for CommentPostWorker and finishes without waiting for any result.
 */
package com.zenvevex.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevex.R;
import com.zenvevex.api.entity.Comment;
import com.zenvevex.api.entity.User;
import com.zenvevex.presentation.common.view.NetworkImageView;
import com.zenvevex.service.report.CommentPostWorker;
import com.zenvevex.service.report.ReportJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.account.AccountManager;
import app.account.UserSession;
import app.core.DistributionPrefs;
import app.core.ViewUtils;
import app.extensions.UriExtensionsKt;
import app.terms.MapJsonEncoder;
import report.ReportJobManager;

public class CommentComposeActivity extends AppCompatActivity
    implements TextWatcher
{
    /**
     * Bundle key under which imageUris survives recreation. onSaveInstanceState writes it and
     * onRestoreInstanceState reads it back.
     */
    private final String uploadImageUriSaveKey = "UPLOAD_IMAGE_URI_SAVE_KEY";
    /**
     * Attached images stored as URI strings, so the list can go straight into a Bundle and into
     * the job. Duplicate checks and removals also match on this string form.
     */
    private ArrayList<String> imageUris = new ArrayList<>();
    /**
     * Stays null unless a reply target was passed; submitComment puts it into the job either way.
     */
    private Integer replyToId;
    private String distributionId;

    /**
     * Builds a flat JSON object of three string fields. For example, Android 14 on API 34 gives a
     * version of "14 (android-34)". Locale.US keeps the %d digits in ASCII whatever the device
     * locale is.
     */
    private String buildEnvironmentInfo() {
        HashMap<String, String> map = new HashMap<>();

        map.put("os_name", "Android");
        map.put("version", String.format(Locale.US, "%s (android-%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        map.put("model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

        return MapJsonEncoder.encode(map);
    }

    /**
     * Accepts both shapes of picker result: a single pick arrives in getData and a multiple pick
     * in getClipData. If both are null, nothing is added.
     */
    private void handleIncomingImages(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();

        if(data.getData() != null) {
            uris.add(data.getData());
        } else if(data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for(Integer i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }

        // Taking the read grant when the picker offers a persistable one keeps access to each URI
        // beyond this activity's lifetime.
        boolean isTakePersistableUriPermission = ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0);

        for(Uri uri : uris) {
            if(isTakePersistableUriPermission) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Duplicates are skipped by string comparison, so an image picked twice gets one list
            // entry and one thumbnail.
            if(!imageUris.contains(uri.toString())) {
                startThumbnailLoad(uri);
                imageUris.add(uri.toString());
            }
        }
    }

    /**
     * distributionId must be set before updateUserHeader runs, because the header uses it to look
     * up the guest display name.
     */
    private void initFromIntent(Intent intent) {
        TextView commentView = findViewById(R.id.comment_compose);
        distributionId = intent.getStringExtra("distributionId");

        if(distributionId == null) {
            finish();
            return;
        }

        updateUserHeader();

        Comment comment = intent.getParcelableExtra("inReplyTo");
        String name = "";
        if(comment != null) {
            replyToId = comment.getId();
            User commenter = comment.getUser();
            // A comment without a user account comes from a guest. A guest display name is wrapped
            // in the guest-name string, and a guest with no display name falls back to the
            // unknown-user string.
            if(commenter == null) {
                name = comment.getDisplayName();
                if(name == null) {
                    name = getString(R.string.Unknown_user);
                } else {
                    name = getString(R.string.guest_user_name, name);
                }
            } else {
                name = commenter.getUserName();
            }

            commentView.setHint(String.format(getString(R.string.reply_comment_prompt), name));
        }

        String text = intent.getStringExtra("comment");
        if(text != null) {
            commentView.setText(text);
        }
    }

    /**
     * Thumbnail views are not saved with the state, so after a restore each kept URI is decoded
     * again to rebuild the strip.
     */
    private void reloadImageUris() {
        for(String imageUriString : imageUris) {
            startThumbnailLoad(Uri.parse(imageUriString));
        }
    }

    /**
     * execute() uses AsyncTask's default serial executor, so thumbnail loads run one after another
     * in the order they were started.
     */
    private void startThumbnailLoad(Uri uri) {
        CommentComposeActivity.ThumbnailLoadTask t = new ThumbnailLoadTask(this, uri);
        t.execute();
    }

    private void updateUserHeader() {
        TextView nameView = findViewById(R.id.comment_author_name);
        NetworkImageView profileIcon = findViewById(R.id.comment_profile_icon);
        View guestIndicator = findViewById(R.id.comment_guest_indicator);

        // A missing session and a session without a user are both shown as a guest.
        UserSession curAccount = AccountManager.getInstance(this).getCurrentAccount();
        User user = null;

        if(curAccount != null) {
            user = curAccount.getUser();
        }

        if(user == null) {
            nameView.setText(getString(R.string.guest_user_name, DistributionPrefs.getDisplayName(this, distributionId)));

            profileIcon.setImageResource(R.drawable.ic_guest);
            guestIndicator.setVisibility(View.VISIBLE);
        } else {
            nameView.setText(user.getUserName());

            // Requests a 32dp icon in pixels; for example, a density of 2.0 gives 64. The int cast
            // truncates fractional results.
            String iconUri = user.getScaledProfileIcon((int) (getResources().getDisplayMetrics().density * 32));
            if(iconUri != null) {
                profileIcon.setImageUrl(iconUri);
            } else {
                profileIcon.setImageResource(R.drawable.ic_guest);
            }

            guestIndicator.setVisibility(View.GONE);
        }
    }

    private void updateImageStripLayout() {
        HorizontalScrollView imageStrip = findViewById(R.id.image_strip_container);
        LinearLayout imageStripInner = findViewById(R.id.upload_image_strip);
        ImageButton addImageButton = findViewById(R.id.add_image_button);

        // The strip keeps one non-thumbnail child at its end, so a count above 1 means at least
        // one image is attached. In that case the strip replaces the add button.
        if(imageStripInner.getChildCount() > 1) {
            addImageButton.setVisibility(View.GONE);
            imageStrip.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
            imageStrip.setVisibility(View.GONE);
        }
    }

    private void updatePostButtonState() {
        TextView commentView = findViewById(R.id.comment_compose);
        View postButton = findViewById(R.id.button_post);

        // The button depends only on text length. Images without text do not enable it, and
        // whitespace-only text does.
        postButton.setEnabled(commentView.length() > 0);
    }

    /**
     * Request code 2 routes the result to handleIncomingImages through onActivityResult. The
     * persistable-grant flag lets handleIncomingImages keep access to the picked documents.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(intent, 2);
    }

    /**
     * This is the only TextWatcher callback that does anything; the post button is re-evaluated
     * after every edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updatePostButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void submitComment() {
        TextView commentView = findViewById(R.id.comment_compose);
        String comment = commentView.getText().toString();

        // The job carries everything the post needs, because finish() follows straight after
        // enqueue.
        ReportJob job = new ReportJob(CommentPostWorker.class);

        job.putArgument("distributionId", distributionId);
        job.putArgument("environment", buildEnvironmentInfo());
        job.putArgument("inReplyTo", replyToId);
        job.putArgument("message", comment);
        job.putArgument("imageUriStrings", imageUris);

        ReportJobManager.getInstance(CommentComposeActivity.this).enqueue(job);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from onEditDisplayNameClick and code 2 from openImagePicker. Other
        // codes, and results other than RESULT_OK, are ignored.
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK) {
                    // A guest display name changed in the editor appears in the header only after
                    // this refresh.
                    updateUserHeader();
                }
                break;
            case 2:
                if(resultCode == RESULT_OK) {
                    handleIncomingImages(data);
                }
                break;
            default:
        }
    }

    /**
     * The permission result comes back through onRequestPermissionsResult, which passes it to
     * StoragePermissions as well.
     */
    public void onAddImageClick(View view) {
        StoragePermissions.requestPermission(this);
    }

    public void onCancelClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and the window feature must be set before super.onCreate and setContentView
        // for them to apply.
        setTheme(R.style.Theme_AppCompat_Light_Dialog);
        supportRequestWindowFeature(1);

        ViewUtils.hideActivityBars(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_compose);

        ((TextView) findViewById(R.id.comment_compose)).addTextChangedListener(this);
        // The text listener is already attached, so a pre-filled "comment" extra triggers
        // afterTextChanged and enables the post button.
        initFromIntent(getIntent());
    }

    /**
     * Uses request code 1, so onActivityResult refreshes the header when the name editor returns
     * RESULT_OK.
     */
    public void onEditDisplayNameClick(View view) {
        Intent i = new Intent(this, DistributionChangeDisplayNameActivity.class);
        i.putExtra("distributionId", distributionId);
        startActivityForResult(i, 1);
    }

    public void onPostClick(View view) {
        submitComment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Replaces imageUris with the saved list and rebuilds every thumbnail. This runs after
     * onCreate, when the strip views already exist.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);

        imageUris = outState.getStringArrayList(uploadImageUriSaveKey);

        reloadImageUris();
    }

    /**
     * Keeps the post button in step with the text whenever the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updatePostButtonState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(uploadImageUriSaveKey, imageUris);
    }

    /**
     * Being an inner class, the task reaches the activity's views, resources and imageUris
     * directly.
     */
    private class ThumbnailLoadTask extends AsyncTask<Void, Integer, Bitmap> {

        private Context context;
        private Uri uri;

        public ThumbnailLoadTask(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... void_input) {
            // Decodes in the background, scaled to the default icon size in both dimensions.
            int size = getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            return UriExtensionsKt.loadBitmap(uri, context, size, size);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the strip unchanged; imageUris is not modified here.
            if(bitmap == null) return;

            LinearLayout imageStrip = findViewById(R.id.upload_image_strip);

            final View itemLayout = getLayoutInflater().inflate(R.layout.component_post_image_attachment_thumbnail, imageStrip, false);

            ((ImageView) itemLayout.findViewById(R.id.thumbnailView)).setImageBitmap(bitmap);

            ((ImageButton) itemLayout.findViewById(R.id.button_remove_attachment)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches the string form used when adding. handleIncomingImages never stores
                    // duplicates, so this removes exactly this image's entry.
                    imageUris.remove(imageUris.indexOf(uri.toString()));
                    imageStrip.removeView(itemLayout);
                    updateImageStripLayout();
                }
            });

            // The last child of the strip is kept at the end, thumbnails go before it
            imageStrip.addView(itemLayout, imageStrip.getChildCount() - 1);
            updateImageStripLayout();
        }
    }
}

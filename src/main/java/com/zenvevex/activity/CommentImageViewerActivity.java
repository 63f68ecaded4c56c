/*
 * Shows one image from the "imageUrl" extra and closes when the close button is pressed. onCreate
 * reads the intent first, then loads the image and wires the button. A missing URL calls finish(),
 * but finish() does not return from onCreate, so the remaining setup still runs.
 */
package com.zenvevex.activity;

import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevex.R;
import com.zenvevex.presentation.common.view.NetworkImageView;

public class CommentImageViewerActivity extends AppCompatActivity {

    private String imageUrl;

    private void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hideActivityBars runs before super.onCreate. showSystemBars runs after setContentView,
        // because it needs the content view.
        ViewUtils.hideActivityBars(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_image_viewer);
        ViewUtils.showSystemBars(findViewById(android.R.id.content));

        readIntent(getIntent());
        loadImage();
        setupCloseButton();
    }

    private void loadImage() {
        NetworkImageView imageView = findViewById(R.id.imageView);
        // The URL is used exactly as passed, with no base-URL prefixing.
        imageView.setImageUrl(imageUrl);
    }

    private void readIntent(Intent intent) {
        imageUrl = intent.getStringExtra("imageUrl");

        if (imageUrl == null) {
            close();
        }
    }

    private void setupCloseButton() {
        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }
}

/*
 * Shows a dialog-styled screen for one distribution. It builds a share URL from the app's base URL
 * and the distribution id in the launching intent, then draws that URL as a QR code. The user can
 * close the screen or send the URL as text through the system chooser.
 */
package com.zenvevex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import qrcode.QrCodeGenerator;

import com.zenvevex.App;
import com.zenvevex.R;

public class DistributionShareActivity extends Activity {
    /**
     * Set once in onCreate and read by both the QR image and the share text, so the two carry the
     * same URL.
     */
    private String shareUrl;
    private String distributionId;
    private String distributionTitle;

    private void readIntentExtras(Intent intent) {
        distributionId = intent.getStringExtra("distributionId");
        distributionTitle = intent.getStringExtra("distributionTitle");

        if (distributionId == null) {
            finish();
        }
    }

    public void onCloseClick(View ignored) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme_Dialog);
        setContentView(R.layout.fragment_distribution_share);

        readIntentExtras(getIntent());

        // With base URL B and id 42 this gives B/distributions/42.
        shareUrl = App.getBaseUrl() + "/distributions/" + distributionId;

        ImageView qrImage = (ImageView) findViewById(R.id.qr_code);
        // On a 1080x1920 display the smaller side is 1080, so the QR bitmap is requested at 540
        // pixels.
        int side = (int) (0.5 * getSmallerScreenSide(this));
        qrImage.setImageBitmap(QrCodeGenerator.generate(shareUrl, side));
    }

    public static int getSmallerScreenSide(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Picks the smaller dimension, so the result is the same in portrait and landscape; on a
        // square display both branches return the same value.
        if (dm.widthPixels >= dm.heightPixels) {
            return dm.heightPixels;
        } else {
            return dm.widthPixels;
        }
    }

    public void onUrlShareClick(View ignored) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.distribution_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.distribution_share_text, distributionTitle, shareUrl));
        startActivity(Intent.createChooser(intent, "Share URL"));
    }
}

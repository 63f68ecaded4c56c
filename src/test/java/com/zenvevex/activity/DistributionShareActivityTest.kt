/*
 * Opens the share screen with an id and title in extras and reads back the QR bitmap. It decodes
 * the bitmap with ZXing and compares the result with the base URL plus the distribution path. It
 * then clicks the share button, found by its label, and checks that the chooser wraps a text
 * intent holding the same link. Opening with a null id must finish the screen at once.
 */
package com.zenvevex.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenvevex.App
import com.zenvevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandIn

/** A tester passes diary-beta on: its link as a QR code and through the share chooser; without a distribution the screen closes. */
@RunWith(RobolectricTestRunner::class)
class DistributionShareActivityTest {
    @get:Rule val standIn = StandIn()

    /**
     * Both extras are always put; with a null id the extra is still present but null, which is the
     * case the last assertion covers.
     */
    private fun open(id: String?) = Robolectric.buildActivity(DistributionShareActivity::class.java,
        Intent(App.instance, DistributionShareActivity::class.java).putExtra("distributionId", id).putExtra("distributionTitle", "Diary beta")).setup().get()

    @Test
    fun theQrCodeAndTheSharedTextHoldTheDistributionsLink() {
        val screen = open("diary-beta")
        val url = App.baseUrl + "/distributions/diary-beta"
        val code = (screen.findViewById<ImageView>(R.id.qr_code)!!.drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        // HybridBinarizer turns luminance into black and white; decode throws if no QR code is
        // found, which fails the test.
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text)

        // The button is found by its string resource text, and single() fails if no view or more
        // than one view shows that text.
        val share = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, screen.getString(R.string.distribution_share_button), View.FIND_VIEWS_WITH_TEXT) }
        share.single().performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // EXTRA_INTENT holds the inner send intent; contains allows other wording around the link.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(url))

        assertTrue(open(null).isFinishing)
    }
}

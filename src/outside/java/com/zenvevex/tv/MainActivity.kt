/*
 * Shows the Compose TvApp as this activity's content, and finishes the activity when TvApp calls
 * its exit callback.
 */
package com.zenvevex.tv

import android.os.Bundle
import androidx.activity.compose.setContent
import ui.TvApp

class MainActivity : MainActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            TvApp { finish() }
        }
    }
}

/*
 * App Startup initializer, run after RootInitializer, that initializes the default FirebaseApp and
 * records Play services and Firebase availability as analytics flags. The Firebase result is kept
 * in a companion flag that isFirebaseAvailable reads; it stays false until this has run.
 */
package com.zenvevex.initializers

import android.content.Context
import androidx.startup.Initializer
import logging.AppLogHub
import app.report.AnalyticsTracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp

class FirebaseInitializer : Initializer<Unit> {

    override fun dependencies(): List<Class<out Initializer<*>?>> = listOf(RootInitializer::class.java)

    override fun create(context: Context) {
        initializeFirebase(context)
    }

    fun initializeFirebase(context: Context) {
        val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Play services availability is only reported, not used to gate anything.
        val gmsAvailable = (resultCode == ConnectionResult.SUCCESS)
        // initializeApp returns null when no Firebase options can be found for the app.
        firebaseAvailable = FirebaseApp.initializeApp(context) != null

        if (firebaseAvailable) {
            AppLogHub.log("FirebaseApp initialization successful")
        } else {
            AppLogHub.log("FirebaseApp initialization unsuccessful")
        }

        AnalyticsTracker.logFlag("gms_available", gmsAvailable)
        AnalyticsTracker.logFlag("firebase_available", firebaseAvailable)

        if (firebaseAvailable) {
            // Buffered analytics are flushed only when Firebase came up.
            AnalyticsTracker.flush()
        }
    }

    companion object {
        private var firebaseAvailable = false

        @JvmStatic
        fun isFirebaseAvailable() = firebaseAvailable
    }
}

/*
 * The class is open so apps can extend it. Firebase starts right after super.onCreate, so a
 * subclass that calls super first finds Firebase ready.
 */
package com.telredex.positive_sdk

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * Base application of apps using the SDK: sets up Firebase, then the app configures and starts the
 * SDK in its onCreate.
 */
open class PositiveSdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}

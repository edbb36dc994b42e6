// Stand-in for Firebase Crashlytics (a crash-reporting service): only the members the app calls.
// It sends nothing; it logs the collection switch it is given.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /**
     * Unlike the library, nothing persists across app runs.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i("FirebaseCrashlytics", "collection enabled: $enabled")
    }

    companion object {
        private val INSTANCE = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

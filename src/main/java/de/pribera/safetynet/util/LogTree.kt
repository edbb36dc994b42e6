/*
 * Sends Timber messages to the platform log at Timber's priority. Lines with no tag get a fixed
 * fallback tag.
 */
package de.pribera.safetynet.util

import android.util.Log
import timber.log.Timber

/**
 * The app's Timber tree: every line goes to android.util.Log.
 */
class LogTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: "SafetyNet", message)
    }
}

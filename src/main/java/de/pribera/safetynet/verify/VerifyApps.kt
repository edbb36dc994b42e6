/*
 * Wraps three SafetyNet client calls: reading the verify-apps setting, requesting that it be
 * enabled, and listing harmful apps. Each method returns at once and reports through a
 * caller-supplied callback once the Task completes. A failed Task forwards task.exception, which
 * can be null, to onError. Harmful apps are reduced to their package name and a readable category
 * name.
 */
package de.pribera.safetynet.verify

import android.content.Context
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.tasks.OnCompleteListener
import timber.log.Timber

class VerifyApps {

    companion object {

        /**
         * Check if verify apps is enabled or disabled.
         */
        fun checkVerifyAppsEnabled(context: Context, callback: EnabledCallback) {
            // A successful Task with a null result becomes onError with an IllegalStateException,
            // so the caller always gets exactly one callback.
            SafetyNet.getClient(context).isVerifyAppsEnabled().addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.let {
                        callback.onResult(it.isVerifyAppsEnabled)
                    } ?: run {
                        callback.onError(IllegalStateException("no response"))
                    }
                } else {
                    callback.onError(task.exception)
                }
            })
        }

        /**
         * Enables the verify apps feature if the user does not have it enabled.
         */
        fun enableVerifyApps(context: Context, callback: EnabledCallback) {
            // Handles the result exactly as checkVerifyAppsEnabled does, and reports whether the
            // setting is enabled once the request completes.
            SafetyNet.getClient(context).enableVerifyApps().addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.let {
                        callback.onResult(it.isVerifyAppsEnabled)
                    } ?: run {
                        callback.onError(IllegalStateException("no response"))
                    }
                } else {
                    callback.onError(task.exception)
                }
            })
        }

        /**
         * No harmful apps is reported by calling onHarmfulAppsFound with no argument, so the list
         * is null; otherwise it gets a non-empty list. Callers must therefore check for null
         * rather than for an empty list.
         */
        fun listHarmfulApps(context: Context, callback: HarmfulAppsCallback) {
            SafetyNet.getClient(context).listHarmfulApps().addOnCompleteListener(OnCompleteListener { task ->
                Timber.d("Received listHarmfulApps() result")
                if (task.isSuccessful) { // Task completed successfully
                    val result = task.result
                    val scanTimeMs = result?.lastScanTimeMs
                    val apps = result?.harmfulAppsList
                    Timber.d("Check done in $scanTimeMs ms")
                    // A null result, a null list and an empty list all end up in this branch.
                    if (apps.isNullOrEmpty()) {
                        Timber.d("There are no known potentially harmful apps installed.")
                        callback.onHarmfulAppsFound()
                    } else {
                        Timber.d("Potentially harmful apps are installed!")
                        // The list is sized up front because exactly one entry is added per
                        // reported app.
                        val list = ArrayList<HarmfulApp>(apps.size)
                        for (app in apps) {
                            Timber.d("Information about a harmful app:")
                            Timber.d("  APK: ${app.apkPackageName}")
                            Timber.d("  SHA-256: ${app.apkSha256}")
                            Timber.d("  Category: ${app.apkCategory}")
                            // Keeps only the package name and the translated category; the SHA-256
                            // is logged but not passed on.
                            list.add(HarmfulApp(app.apkPackageName, categoryName(app.apkCategory)))
                        }
                        callback.onHarmfulAppsFound(list)
                    }
                } else { // An error occurred.
                    Timber.d("An error occurred. Call isVerifyAppsEnabled() to ensure that the user has consented.")
                    callback.onError(task.exception)
                }
            })
        }

        /**
         * Category codes 1 through 21 map to fixed names; any other value, such as 0 or 22, yields
         * "n/a".
         */
        private fun categoryName(cat: Int) = when (cat) {
            1 -> "RANSOMWARE"
            2 -> "PHISHING"
            3 -> "TROJAN"
            4 -> "UNCOMMON"
            5 -> "FRAUDWARE"
            6 -> "TOLL_FRAUD"
            7 -> "WAP_FRAUD"
            8 -> "CALL_FRAUD"
            9 -> "BACKDOOR"
            10 -> "SPYWARE"
            11 -> "GENERIC_MALWARE"
            12 -> "HARMFUL_SITE"
            13 -> "WINDOWS_MALWARE"
            14 -> "HOSTILE_DOWNLOADER"
            15 -> "NON_ANDROID_THREAT"
            16 -> "ROOTING"
            17 -> "PRIVILEGE_ESCALATION"
            18 -> "TRACKING"
            19 -> "SPAM"
            20 -> "DENIAL_OF_SERVICE"
            21 -> "DATA_COLLECTION"
            else -> "n/a"
        }
    }

    /**
     * The category holds the name produced by categoryName, not the numeric code.
     */
    data class HarmfulApp(val packageName: String, val category: String)

    interface EnabledCallback {
        fun onResult(enabled: Boolean)
        /**
         * The throwable is nullable because a failed Task's exception is forwarded unchanged.
         */
        fun onError(throwable: Throwable?)
    }

    interface HarmfulAppsCallback {
        /**
         * Defaults to null; listHarmfulApps relies on this to mean that no harmful apps were
         * found.
         */
        fun onHarmfulAppsFound(harmfulApps: List<HarmfulApp>? = null)
        fun onError(throwable: Throwable?)
    }
}

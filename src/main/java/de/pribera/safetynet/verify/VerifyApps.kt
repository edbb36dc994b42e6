package de.pribera.safetynet.verify

import android.content.Context
import c.a.b.b.c.c_2
import com.google.android.gms.tasks.OnCompleteListener
import f.a.a

class VerifyApps {

    companion object {

        /**
         * Check if verify apps is enabled or disabled.
         */
        fun checkVerifyAppsEnabled(context: Context, callback: EnabledCallback) {
            // A successful task with a null result is reported as an error, so onResult only
            // receives a value read from a result. On failure task.exception is passed as is and
            // may be null, which is why onError takes Throwable?.
            c_2.a(context).r().addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.let {
                        callback.onResult(it.c())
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
            // Same handling as checkVerifyAppsEnabled: a null result and a failed task both go to
            // onError.
            c_2.a(context).q().addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.let {
                        callback.onResult(it.c())
                    } ?: run {
                        callback.onError(IllegalStateException("no response"))
                    }
                } else {
                    callback.onError(task.exception)
                }
            })
        }

        fun listHarmfulApps(context: Context, callback: HarmfulAppsCallback) {
            c_2.a(context).s().addOnCompleteListener(OnCompleteListener { task ->
                a.a("Received listHarmfulApps() result")
                if (task.isSuccessful) { // Task completed successfully
                    val result = task.result
                    val scanTimeMs = result?.d()
                    val apps = result?.c()
                    a.a("Check done in $scanTimeMs ms")
                    // With no apps the callback is invoked without arguments, so harmfulApps
                    // arrives as null, never as an empty list.
                    if (apps.isNullOrEmpty()) {
                        a.a("There are no known potentially harmful apps installed.")
                        callback.onHarmfulAppsFound()
                    } else {
                        a.a("Potentially harmful apps are installed!")
                        val list = ArrayList<HarmfulApp>(apps.size)
                        for (app in apps) {
                            a.a("Information about a harmful app:")
                            a.a("  APK: ${app.f}")
                            a.a("  SHA-256: ${app.g}")
                            a.a("  Category: ${app.p}")
                            // Only the category name is passed on; the raw code appears only in
                            // the log line above.
                            list.add(HarmfulApp(app.f, categoryName(app.p)))
                        }
                        callback.onHarmfulAppsFound(list)
                    }
                } else { // An error occurred.
                    a.a("An error occurred. Call isVerifyAppsEnabled() to ensure that the user has consented.")
                    callback.onError(task.exception)
                }
            })
        }

        /**
         * Codes 1 to 21 have names; any other value, including 0 or a negative, yields "n/a", so
         * an unlisted code never throws.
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

    data class HarmfulApp(val packageName: String, val category: String)

    interface EnabledCallback {
        fun onResult(enabled: Boolean)
        fun onError(throwable: Throwable?)
    }

    interface HarmfulAppsCallback {
        /**
         * The null default lets the no-apps case call this without arguments.
         */
        fun onHarmfulAppsFound(harmfulApps: List<HarmfulApp>? = null)
        fun onError(throwable: Throwable?)
    }
}

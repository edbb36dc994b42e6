/*
 * Reports whether Play services can be used now, and logs once a checked answer has been stored.
 * isAvailable accepts only ConnectionResult.SUCCESS. Any other code from GoogleApiAvailability,
 * such as missing, disabled or needing an update, counts as unavailable.
 */
package de.pribera.safetynet

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import timber.log.Timber

object PlayServicesChecker {
    /**
     * Whether Google Play services is available on the device.
     */
    fun isAvailable(activity: Activity): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS

    /**
     * Called once a checked result is stored: Play services answered.
     */
    fun onPlayServicesReady(activity: MainActivity) {
        Timber.d("Play services answered, checks done: %d", App.getCheckCount())
    }
}

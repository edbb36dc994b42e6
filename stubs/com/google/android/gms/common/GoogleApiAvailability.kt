// Stand-in for Google Play services' GoogleApiAvailability (a device service): only the members
// the app calls. Play services counts as available when its package is installed on the device.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

class GoogleApiAvailability private constructor() {

    /**
     * Checks presence only; the library also reports outdated, disabled or invalid installs.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    companion object {
        private val INSTANCE = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

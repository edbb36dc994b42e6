// Stand-in for Google Play services' SafetyNet entry point (a device service and Google's server).
package com.google.android.gms.safetynet

import android.content.Context

object SafetyNet {
    @JvmStatic
    fun getClient(context: Context) = SafetyNetClient(context)
}

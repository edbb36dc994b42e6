// Stand-in for the Google Mobile Ads SDK (an ad service): only the members the app calls.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Empty: unlike the SDK, starts nothing.
     */
    @JvmStatic
    fun initialize(context: Context) {
    }
}

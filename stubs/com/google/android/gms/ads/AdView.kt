// Stand-in for the Google Mobile Ads SDK's banner view: a plain placeholder that shows where the ad is.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Ignores the request; the SDK fetches an ad.
     */
    fun loadAd(request: AdRequest) {
        text = "Ad"
    }
}

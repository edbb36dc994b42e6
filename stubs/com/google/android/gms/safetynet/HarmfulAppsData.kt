// Stand-in for Google Play services' HarmfulAppsData: one potentially harmful app found by a scan.
package com.google.android.gms.safetynet

class HarmfulAppsData(
    @JvmField val apkPackageName: String,
    @JvmField val apkSha256: ByteArray,
    @JvmField val apkCategory: Int
)

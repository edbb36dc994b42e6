// Stand-in for Google Play services' SafetyNetApi answers: only the members the app reads.
package com.google.android.gms.safetynet

interface SafetyNetApi {
    class AttestationResponse(val jwsResult: String)

    class VerifyAppsUserResponse(val isVerifyAppsEnabled: Boolean)

    class HarmfulAppsResponse(val harmfulAppsList: List<HarmfulAppsData>, val lastScanTimeMs: Long)
}

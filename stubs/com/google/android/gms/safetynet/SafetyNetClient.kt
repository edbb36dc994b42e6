// Stand-in for Google Play services' SafetyNetClient (a device service and Google's server), doing
// the device's part for real:
// - attest() answers a JWS signed RS256 with the leaf key of stubs/safetynet.jks (alias "leaf", for
//   attest.android.com, issued by the stand-in root "ca"), x5c = [leaf, root]. The payload holds the
//   given nonce, the time, the caller's package and the SHA-256 of its signing certificates.
//   basicIntegrity: no su binary in /system/bin, /system/xbin or /sbin; ctsProfileMatch: basic
//   integrity and a build not signed with test-keys (Build.TAGS); evaluationType is BASIC; advice is
//   RESTORE_TO_FACTORY_ROM without basic integrity, LOCK_BOOTLOADER without CTS, else absent.
//   An empty API key or a device without a connected network fails with ApiException.
// - Verify Apps is the device setting Settings.Global "package_verifier_user_consent" (1 = on,
//   unset = off); enableVerifyApps() sets it to 1.
// - listHarmfulApps() fails with ApiException while Verify Apps is off; otherwise it matches the
//   installed packages against stubs/harmful_apps.txt ("<package> <category code>" a line).
package com.google.android.gms.safetynet

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.Base64
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey

class SafetyNetClient(private val context: Context) {

    fun attest(nonce: ByteArray, apiKey: String): Task<SafetyNetApi.AttestationResponse> = task {
        if (apiKey.isEmpty()) throw ApiException(Status(CommonStatusCodes.DEVELOPER_ERROR, "API key missing"))
        @Suppress("DEPRECATION")
        val network = (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network?.isConnected != true) throw ApiException(Status(CommonStatusCodes.NETWORK_ERROR, "No network"))
        val store = KeyStore.getInstance("JKS")
        javaClass.getResourceAsStream("/safetynet.jks").use { store.load(it, PASSWORD) }
        val header = JsonWebSignature.Header().setAlgorithm("RS256")
            .setX509Certificates(store.getCertificateChain("leaf").map { Base64.encodeBase64String(it.encoded) })
        val basicIntegrity = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").none { File(it).exists() }
        val ctsProfileMatch = basicIntegrity && Build.TAGS?.contains("test-keys") != true
        val payload = JsonWebToken.Payload()
            .set("nonce", Base64.encodeBase64String(nonce))
            .set("timestampMs", System.currentTimeMillis())
            .set("apkPackageName", context.packageName)
            .set("apkCertificateDigestSha256", signatures(context.packageName).map { Base64.encodeBase64String(sha256(it)) })
            .set("ctsProfileMatch", ctsProfileMatch)
            .set("basicIntegrity", basicIntegrity)
            .set("evaluationType", "BASIC")
        if (!basicIntegrity) payload.set("advice", "RESTORE_TO_FACTORY_ROM")
        else if (!ctsProfileMatch) payload.set("advice", "LOCK_BOOTLOADER")
        val key = store.getKey("leaf", PASSWORD) as PrivateKey
        SafetyNetApi.AttestationResponse(JsonWebSignature.signUsingRsaSha256(key, JacksonFactory.getDefaultInstance(), header, payload))
    }

    fun isVerifyAppsEnabled(): Task<SafetyNetApi.VerifyAppsUserResponse> = task {
        SafetyNetApi.VerifyAppsUserResponse(verifyAppsOn())
    }

    /**
     * Turns the setting on directly, without the consent dialog that Play services shows the user.
     */
    fun enableVerifyApps(): Task<SafetyNetApi.VerifyAppsUserResponse> = task {
        Settings.Global.putInt(context.contentResolver, VERIFY_APPS, 1)
        SafetyNetApi.VerifyAppsUserResponse(verifyAppsOn())
    }

    fun listHarmfulApps(): Task<SafetyNetApi.HarmfulAppsResponse> = task {
        if (!verifyAppsOn()) throw ApiException(Status(CommonStatusCodes.ERROR, "Verify Apps is not enabled"))
        val known = javaClass.getResourceAsStream("/harmful_apps.txt")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .associate { line -> line.trim().split(Regex("\\s+")).let { it[0] to it[1].toInt() } }
        val found = context.packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES)
            .filter { it.packageName in known }
            .map { HarmfulAppsData(it.packageName, sha256(apkBytes(it)), known.getValue(it.packageName)) }
        SafetyNetApi.HarmfulAppsResponse(found, System.currentTimeMillis())
    }

    private fun verifyAppsOn() = Settings.Global.getInt(context.contentResolver, VERIFY_APPS, 0) == 1

    @Suppress("DEPRECATION")
    private fun signatures(packageName: String) =
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map { it.toByteArray() }

    /** What the device holds for a package: its APK file, else its signing certificate. */
    @Suppress("DEPRECATION")
    private fun apkBytes(info: PackageInfo): ByteArray {
        val apk = info.applicationInfo?.sourceDir?.let { File(it) }
        if (apk != null && apk.isFile) return apk.readBytes()
        return info.signatures?.firstOrNull()?.toByteArray() ?: ByteArray(0)
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    /**
     * Runs the block at once on the calling thread and hands back an already completed task; Play
     * services' client does its work in the background and completes the task later, whereas here
     * the result or exception is set before the call returns.
     */
    private fun <T> task(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private const val VERIFY_APPS = "package_verifier_user_consent"
        private val PASSWORD = "safetynet".toCharArray()
    }
}

/*
 * Robolectric tests for the attestation flow. MainActivity's first start requests a check, stores
 * it and lists ten passing rows. A pause and resume reuses that result, and the attest button
 * starts another check. Other cases run OfflineAttestor.verify on malformed, wrong-nonce, edited
 * and late tokens, and check CertificateStore against a leaf certificate from a test keystore.
 * They also show that without Play services the stored result is listed without any request, and
 * that failures appear as error text.
 */
package de.pribera.safetynet

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.google.android.gms.safetynet.SafetyNet
import com.google.api.client.util.Base64
import de.pribera.safetynet.attest.domain.AttestationResult
import de.pribera.safetynet.attest.domain.JWSNotParseableException
import de.pribera.safetynet.attest.domain.JWSNotValidException
import de.pribera.safetynet.domain.Attestation
import de.pribera.safetynet.verify.OfflineAttestor
import de.pribera.safetynet.verify.cert.CertificateStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLException

@RunWith(RobolectricTestRunner::class)
class AttestationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * setup runs the activity through create, start, resume and visible. Start.idle is then called
     * before any assertion.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { Start.idle() }

    private fun rows(activity: MainActivity) = Start.rows(activity.findViewById(R.id.content)!!)

    private fun error(activity: MainActivity) = activity.findViewById<TextView>(R.id.state_error)!!.text.toString()

    private fun clickAttest(activity: MainActivity) {
        // The listener sits on the inner Button with id R.id.button, set by StateButton.setState,
        // so the click must go there and not to the StateButton frame.
        activity.findViewById<android.view.View>(R.id.button_attest)!!.findViewById<android.view.View>(R.id.button)!!.performClick()
        Start.idle()
    }

    @Test
    fun requestsChecksStoresAndListsTheResult() {
        Start.preparePhone()
        val controller = start()
        val rows = rows(controller.get())
        assertEquals(10, rows.size)
        assertTrue(rows.toString(), rows.all { it.startsWith("PASS") })
        assertTrue(rows[1].contains("attest.android.com") && rows[9].endsWith("Advice: none"))
        assertNotNull(App.database.attestationDao().get())
        assertEquals(1, App.getCheckCount())

        // Coming back must reuse the stored result: the rows are the same and the count is still
        // 1.
        controller.pause().resume()
        Start.idle()
        assertEquals(rows, rows(controller.get()))
        assertEquals(1, App.getCheckCount())

        clickAttest(controller.get())
        assertEquals(2, App.getCheckCount())
    }

    /**
     * Reads .result directly, so the task must already be complete when attest returns.
     */
    private fun jws(nonce: String) = SafetyNet.getClient(context).attest(nonce.toByteArray(), "key").result.jwsResult

    /**
     * The defaults give a matching nonce and a request one second old, which is inside the
     * duration window.
     */
    private fun verify(jws: String, nonce: String = "n0nce", requestTime: Long = System.currentTimeMillis() - 1000): AttestationResult =
        OfflineAttestor.verify(context, requestTime, nonce, jws)

    @Test(expected = JWSNotValidException::class)
    fun aJwsOfTwoPartsIsNotValid() {
        verify("a.b")
    }

    @Test(expected = JWSNotParseableException::class)
    fun aPayloadThatIsNotJsonIsNotParseable() {
        // Three parts, with a payload that is valid base64url but not JSON.
        verify("a." + Base64.encodeBase64URLSafeString("no json".toByteArray()) + ".c")
    }

    @Test
    fun eachRuleFailsOnItsOwnFault() {
        Start.preparePhone()
        // Taken before the token is made. Eleven seconds earlier falls outside the window that the
        // one-second default passes.
        val requestTime = System.currentTimeMillis()
        val good = jws("n0nce")
        assertTrue(verify(good).run { isNonceMatch && isHostnameMatch && isDurationMatch && isApkSigningCertificateSHA256Match })

        assertFalse(verify(good, nonce = "other").isNonceMatch)

        val parts = good.split(".")
        // The replace matches only compact JSON with no space after the colon. The header and
        // signature are kept from the good token.
        val changed = String(Base64.decodeBase64(parts[1])).replace("\"basicIntegrity\":true", "\"basicIntegrity\":false")
        val forged = verify(parts[0] + "." + Base64.encodeBase64URLSafeString(changed.toByteArray()) + "." + parts[2])
        // Editing only the payload makes the hostname check fail, and the edited flag is what is
        // read back.
        assertFalse(forged.isHostnameMatch)
        assertFalse(forged.isBasicIntegrity)

        assertFalse(verify(good, requestTime = requestTime - 11_000).isDurationMatch)
    }

    @Test
    fun theCertificateStoreChecksTheHost() {
        val store = KeyStore.getInstance("JKS")
        javaClass.getResourceAsStream("/safetynet.jks").use { store.load(it, "safetynet".toCharArray()) }
        val leaf = store.getCertificate("leaf") as X509Certificate
        CertificateStore().verify("attest.android.com", leaf)
        try {
            // A host that is not among the leaf's names must throw. AssertionError is not an
            // SSLException, so it escapes the catch and fails the test.
            CertificateStore().verify("attest.example.com", leaf)
            throw AssertionError("another host passed")
        } catch (expected: SSLException) {
        }
    }

    @Test
    fun withoutPlayServicesNothingIsRequestedAndTheStoredResultStays() {
        Start.preparePhone(playServices = false)
        val controller = start()
        assertTrue(rows(controller.get()).isEmpty())
        // The result is stored directly, because no request runs in this case.
        App.database.attestationDao().insert(Attestation(verify(jws("n0nce"))))
        controller.pause().resume()
        Start.idle()
        clickAttest(controller.get())
        assertEquals(10, rows(controller.get()).size)
        assertNotNull(App.database.attestationDao().get())
        // The count stays at zero: the rows came from the stored result, not from a request.
        assertEquals(0, App.getCheckCount())
    }

    @Test
    fun aFailedRequestShowsItsError() {
        Start.preparePhone()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the network can be restored later in the test.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start().get()
        assertTrue(error(activity), error(activity).startsWith("API error"))
        assertTrue(rows(activity).isEmpty())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Removing the app's own package makes the next request fail with a different error text.
        shadowOf(context.packageManager).removePackage(context.packageName)
        clickAttest(activity)
        assertTrue(error(activity), error(activity).startsWith("Unknown error"))
    }
}

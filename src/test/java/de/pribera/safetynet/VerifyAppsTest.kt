/*
 * Tests the Verify Apps tab of MainActivity against the stubbed SafetyNetClient. The stub reads
 * the Settings.Global switch package_verifier_user_consent and matches installed packages against
 * its harmful-app list. Tests set that switch and install packages before start builds the
 * activity and selects the tab. They then read the screen through Start.rows: a timestamp row
 * first, then one row per harmful app or a single all-clear row.
 */
package de.pribera.safetynet

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VerifyAppsTest {
    /**
     * Robolectric gives each test a fresh application, so settings written through this resolver
     * start unset in every test.
     */
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * SafetyNetClient reports only packages named in its harmful_apps.txt; these two names are
     * expected there, with categories RANSOMWARE and SPYWARE.
     */
    private val harmful = listOf("com.example.cryptolocker", "com.example.stalker")

    /**
     * Adds bare packages with no APK file and no signatures, so they exist only as names in the
     * host's package list.
     */
    private fun install(vararg names: String) = names.forEach { name ->
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name }
        })
    }

    /**
     * Most tests need only the activity; start returns the controller for tests that pause and
     * resume.
     */
    private fun verifyApps() = start().get()

    private fun start(): ActivityController<MainActivity> {
        Start.preparePhone()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_verifyapps
        Start.idle()
        return controller
    }

    private fun rows(activity: MainActivity) = Start.rows(activity.findViewById(R.id.content)!!)

    private fun button(activity: MainActivity) = activity.findViewById<TextView>(R.id.button)!!

    @Test
    fun listsTheHarmfulAppsInstalledAndOpensTheirDetails() {
        // Switching Verify Apps on before the activity exists lets the tab scan straight away.
        Settings.Global.putInt(resolver, "package_verifier_user_consent", 1)
        // Two harmless names around the harmful ones check that only listed packages are reported.
        install("com.example.notes", *harmful.toTypedArray(), "org.example.maps")
        val controller = start()
        val activity = controller.get()
        val rows = rows(activity)
        // The timestamp row comes first; the rest are sorted, so the check does not depend on the
        // order in which the package manager lists them.
        assertTrue(rows[0], rows[0].startsWith("PASS Check timestamp"))
        assertEquals(listOf("FAIL com.example.cryptolocker (RANSOMWARE)", "FAIL com.example.stalker (SPYWARE)"), rows.drop(1).sorted())

        val list = activity.findViewById<RecyclerView>(R.id.verify_list)!!
        // Finds the stalker row by its text and clicks it, which should open the system's
        // app-details screen for that package.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text)!!.text.startsWith("com.example.stalker") }
        row.performClick()
        // nextStartedActivity returns the intent the activity asked to start and removes it from
        // the shadow's queue.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals(Uri.fromParts("package", "com.example.stalker", null), started.data)

        // Uninstalls both harmful packages; the pause and resume below are expected to run a new
        // scan.
        harmful.forEach { shadowOf(activity.packageManager).removePackage(it) }
        controller.pause().resume()
        Start.idle()
        assertEquals("PASS No harmful apps installed", rows(activity).last())
        // Two rows remain, the timestamp and the all-clear, with no harmful rows left over.
        assertEquals(2, rows(activity).size)
    }

    @Test
    fun whenOffTheButtonEnablesVerifyAppsAndScans() {
        // The switch is unset here, which the stub reads as 0, so Verify Apps starts off.
        val activity = verifyApps()
        assertEquals("Enable Verify Apps", button(activity).text)
        // No rows yet: nothing has been scanned while Verify Apps is off.
        assertTrue(rows(activity).isEmpty())
        button(activity).performClick()
        Start.idle()
        // The click must write 1 into the setting through enableVerifyApps, after which the button
        // turns into Check and a scan runs.
        assertEquals(1, Settings.Global.getInt(resolver, "package_verifier_user_consent", 0))
        assertEquals("Check", button(activity).text)
        assertEquals("PASS No harmful apps installed", rows(activity).last())
    }

    @Test
    fun leavingTheTabBeforeTheEnabledCheckAnswersScansNothing() {
        // Verify Apps is on, so entering the tab starts the enabled check at once.
        Settings.Global.putInt(resolver, "package_verifier_user_consent", 1)
        Start.preparePhone()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        navigation.selectedItemId = R.id.navigation_verifyapps
        // executePendingTransactions swaps the fragments without idling the looper, so the
        // verify-apps fragment is gone before its queued check answers.
        activity.supportFragmentManager.executePendingTransactions()
        navigation.selectedItemId = R.id.navigation_attestation
        activity.supportFragmentManager.executePendingTransactions()
        // Only now do the queued answers run, while the attestation tab is showing; the test
        // passes if that causes no crash and the title stays Attestation.
        Start.idle()
        assertEquals("Attestation", activity.title)
    }

    @Test
    fun aFailedScanShowsItsError() {
        // The switch is on at start, so the first scan succeeds and fills the list.
        Settings.Global.putInt(resolver, "package_verifier_user_consent", 1)
        val activity = verifyApps()
        // It is turned off before the button is pressed, so listHarmfulApps fails with an
        // ApiException.
        Settings.Global.putInt(resolver, "package_verifier_user_consent", 0)
        button(activity).performClick()
        Start.idle()
        val error = activity.findViewById<TextView>(R.id.state_error)!!.text.toString()
        // Only the fixed prefix is checked; the failure's own message follows it.
        assertTrue(error, error.startsWith("Error on check: "))
        // The earlier scan's timestamp row is expected to stay after the failed one.
        assertTrue(rows(activity)[0].startsWith("PASS Check timestamp"))
        // The progress indicator must be hidden again after the failure.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress)!!.visibility)
    }
}

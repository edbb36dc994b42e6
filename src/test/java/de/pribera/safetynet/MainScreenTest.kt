/*
 * Drives MainActivity under Robolectric through its bottom navigation and checks, after each
 * selection, which fragment fills R.id.content and what title the activity shows.
 * Start.preparePhone has to run before the activity is built, so the device looks like a signed
 * phone with Play services. Start.idle drains the main looper after each step, so posted fragment
 * transactions have run before the assertions.
 */
package de.pribera.safetynet

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.pribera.safetynet.attestationui.AttestationFragment
import de.pribera.safetynet.settings.SettingsFragment
import de.pribera.safetynet.verifyapps.VerifyAppsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun startsOnAttestationWithAdBannerAndEachTabShowsItsFragment() {
        Start.preparePhone()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Start.idle()
        assertEquals("Attestation", activity.title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content) is AttestationFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView)!!.visibility)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        // The list ends on the attestation tab, so the last pass checks that coming back from
        // another tab restores the first fragment and title.
        for ((item, fragment, title) in listOf(
            Triple(R.id.navigation_verifyapps, VerifyAppsFragment::class.java, "Verify Apps"),
            Triple(R.id.navigation_settings, SettingsFragment::class.java, "Settings"),
            Triple(R.id.navigation_attestation, AttestationFragment::class.java, "Attestation"))) {
            navigation.selectedItemId = item
            Start.idle()
            assertTrue(fragment.isInstance(activity.supportFragmentManager.findFragmentById(R.id.content)))
            assertEquals(title, activity.title)
        }
    }
}

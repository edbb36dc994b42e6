/*
 * Tests the settings tab of MainActivity and the standalone SettingsActivity under Robolectric:
 * purchases reported through onPurchasesUpdated, the restore and error toasts, the crash-reporting
 * switch, and up navigation. settingsTab prepares the phone, builds the activity and selects the
 * settings tab. Later checks read the screen through Start.rows, which lays the window out before
 * reading. Results are read back from PurchaseStatus, the app's database, the latest toast and the
 * line the Crashlytics stub logs.
 */
package de.pribera.safetynet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.pribera.safetynet.settings.SettingsActivity
import de.pribera.safetynet.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Returns the controller rather than the activity, so a test can drive later lifecycle steps
     * such as pause and resume.
     */
    private fun settingsTab(): ActivityController<MainActivity> {
        Start.preparePhone()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_settings
        Start.idle()
        return controller
    }

    private fun rows(activity: MainActivity) = Start.rows(activity.findViewById(R.id.content)!!)

    private fun click(activity: MainActivity, title: String) {
        // This call is made for its side effect: rows lays the window out, which gives the list
        // child views to search before one is clicked.
        rows(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.title)?.text == title }
            .performClick()
        // The click's effects are posted to the main looper; idling runs them before the caller
        // asserts.
        Start.idle()
    }

    /**
     * Wraps a response code, such as BillingResponseCode.OK, in the BillingResult that
     * onPurchasesUpdated takes.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun aPurchaseIsStoredShownAndRemovesTheAdBanner() {
        val controller = settingsTab()
        val activity = controller.get()
        // PurchaseStatus starts out unpurchased, so a true afterwards can only come from this
        // purchase.
        assertFalse(PurchaseStatus.isPurchased())
        // JSON in the form the Billing library's Purchase parses: a product id, a state, a token,
        // and acknowledged false, so the app still has to acknowledge it.
        val json = """{"productId":"activate","purchaseState":0,"purchaseToken":"token","acknowledged":false}"""
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(Purchase(json, "signature")))
        Start.idle()
        assertTrue(PurchaseStatus.isPurchased())
        assertEquals(activity.getString(R.string.payment_toast_done), toast())
        // The rows are passed as the failure message, so a missing row shows what the list did
        // hold.
        assertTrue(rows(activity).toString(), rows(activity).contains("Ads removed"))
        // The banner is still visible right after the purchase; the test expects it to go only
        // once the activity passes through pause and resume.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView)!!.visibility)

        controller.pause().resume()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adView)!!.visibility)
    }

    @Test
    fun cancelAlreadyOwnedAndRestoreWithoutAStore() {
        val activity = settingsTab().get()
        // No billing store answers on the Robolectric host, so restoring is expected to end in the
        // restore-error toast.
        click(activity, "Restore purchase")
        assertEquals(activity.getString(R.string.payment_toast_restore_error), toast())

        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        assertEquals(activity.getString(R.string.payment_toast_cancelled), toast())
        // A cancelled flow must leave the purchase flag unset.
        assertFalse(PurchaseStatus.isPurchased())

        // ALREADY_OWNED is expected to restore the purchase: the test checks the toast, and that
        // the stored payment row is marked acknowledged.
        activity.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
        assertEquals(activity.getString(R.string.payment_toast_restore), toast())
        assertTrue(App.database.paymentDao().get()!!.acknowledged)
    }

    @Test
    fun theCrashReportingSwitchIsReadAtTheNextAppStart() {
        // Reads the last line the Crashlytics stub logged, which carries the switch value the app
        // passed at its latest start.
        fun collection() = ShadowLog.getLogsForTag("FirebaseCrashlytics").last().msg
        // The application has already started once before the test body runs, and it sent
        // collection as on.
        assertEquals("collection enabled: true", collection())
        val activity = settingsTab().get()
        assertTrue(rows(activity).contains("[on] Send crash reports"))
        // Flips the switch shown as on; calling App.onCreate again then plays the next app start,
        // which is expected to read the stored choice and pass false to Crashlytics.
        click(activity, "Send crash reports")
        (RuntimeEnvironment.getApplication() as App).onCreate()
        assertEquals("collection enabled: false", collection())
    }

    /** Robolectric's device has no task to navigate up in: this records where the activity goes. */
    @Implements(Activity::class)
    class UpShadow : ShadowActivity() {
        /**
         * The last intent given to navigateUpTo; it stays null until up navigation happens.
         */
        var upIntent: Intent? = null

        @Implementation
        fun navigateUpTo(intent: Intent): Boolean {
            upIntent = intent
            // Returning true tells the caller that the navigation took place, without starting
            // anything.
            return true
        }
    }

    @Test
    @Config(shadows = [UpShadow::class])
    fun settingsActivityShowsTheFragmentAndNavigatesUp() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The activity is expected to add its fragment under the tag SettingsFragment.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SettingsFragment") is SettingsFragment)
        // clickMenuItem with android.R.id.home acts as the toolbar's up arrow; it returns true
        // when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        // The up intent must name MainActivity; component is non-null only for an explicit intent,
        // so the !! fails the test otherwise.
        assertEquals(MainActivity::class.java.name, Shadow.extract<UpShadow>(activity).upIntent!!.component!!.className)
    }
}

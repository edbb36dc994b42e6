/*
 * Hosts the bottom-navigation screens and drives the one-time in-app purchase that decides whether
 * the banner ad is shown. On resume it connects the billing client, shows or hides the banner, and
 * shows the attestation screen the first time. Purchases flow from the billing client into
 * onPurchasesUpdated, then handlePurchase and processSkus, which replaces the single stored
 * payment row and tells the current fragment. Acknowledgement is sent afterwards, and its listener
 * marks the stored row acknowledged. querySkuDetails starts a purchase and queryPurchaseHistory
 * restores one; both do nothing until connectBilling has created billingClient.
 */
package de.pribera.safetynet

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationBarView
import de.pribera.safetynet.attestationui.AttestationFragment
import de.pribera.safetynet.binding.ActivityMainBinding
import de.pribera.safetynet.domain.DBMeta
import de.pribera.safetynet.settings.SettingsFragment
import de.pribera.safetynet.util.PurchaseHandleInterface
import de.pribera.safetynet.verifyapps.VerifyAppsFragment
import timber.log.Timber

class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * SKU of the single in-app product; processSkus treats a purchase as this app's only when its
     * SKU list contains this value.
     */
    private var productId = "activate"
    /**
     * Null until the first onResume calls connectBilling; the query methods use a safe call, so
     * before that they do nothing.
     */
    private var billingClient: BillingClient? = null
    private lateinit var binding: ActivityMainBinding
    /**
     * Last fragment passed to a replace transaction; processSkus notifies it after a purchase, and
     * onResume treats null as the signal to show the start screen.
     */
    private var currentFragment: Fragment? = null

    /**
     * Only logs the setup result; nothing here retries after a disconnect, but connectBilling
     * replaces the client on the next resume when it is not ready.
     */
    class ConnectionListener : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            Timber.d("BILLING | onBillingServiceDisconnected | DISCONNECTED")
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Timber.d("BILLING | startConnection | RESULT OK")
            } else {
                Timber.d(
                    "BILLING | startConnection | RESULT: %d",
                    responseCode
                )
            }
        }
    }

    /**
     * Used as one shared instance through the companion, since the constructor is private; it
     * holds no reference to the activity.
     */
    class AcknowledgeListener private constructor() : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Timber.d("Payment Aknowledged %d", billingResult.responseCode)

            // Marks the stored payment row acknowledged whatever the response code is; with no
            // stored row, nothing changes.
            val paymentResult = App
                .database
                .paymentDao()
                .get()

            if (paymentResult != null) {
                paymentResult.acknowledged = true
                App.database.paymentDao().update(paymentResult)
            }
        }

        companion object {
            // shared instance
            val ACKNOWLEDGE_LISTENER = AcknowledgeListener()
        }
    }

    private fun connectBilling() {
        // Keeps an existing client that is connected; a client that exists but is not ready is
        // replaced by a newly built one.
        if (billingClient != null && billingClient!!.isReady) {
            return
        }

        val builder = BillingClient.newBuilder(this)
        builder.setListener(this) // needed for onPurchasesUpdated

        // The billing library requires this call before build.
        builder.enablePendingPurchases()

        billingClient = builder.build()

        billingClient!!.startConnection(ConnectionListener())
    }

    private fun updateAdBanner() {
        // Runs on every resume; the ads SDK is initialized only on the unpurchased path, and the
        // banner visibility is set explicitly in both cases.
        if (!PurchaseStatus.isPurchased()) {
            // show ads
            MobileAds.initialize(this)

            binding.adView.visibility = View.VISIBLE
            val adRequest = AdRequest
                .Builder()
                .build()

            binding.adView.loadAd(adRequest)
        } else {
            binding.adView.visibility = View.GONE
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // OK processes every returned purchase; ITEM_ALREADY_OWNED is handled as a restore of
        // productId without a Purchase object, so no acknowledgement is sent on that path.
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Timber.d("purchased")
                if (purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.d("already purchased")

                processSkus(listOf(productId), true)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Timber.d("user canceled")
                Toast.makeText(this, R.string.payment_toast_cancelled, Toast.LENGTH_SHORT).show()
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> Timber.d("item not found: item_unavailable")
            else -> {
                Timber.d(
                    "BILLING | onPurchasesUpdated | RESULT: %d",
                    responseCode
                )
                Toast.makeText(this, R.string.payment_toast_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns true and records the purchase only when skus contains productId; e.g. a list holding
     * only another SKU returns false with no toast and no database change. The payment table is
     * cleared before the insert, so it holds at most one row. A restore inserts the row already
     * acknowledged, while a fresh purchase keeps DBMeta's default flag until AcknowledgeListener
     * sets it.
     */
    private fun processSkus(skus: List<String>, wasRestore: Boolean): Boolean {
        if (skus.contains(productId)) {
            if (wasRestore) {
                // let the user know we restored items!
                Toast.makeText(this, R.string.payment_toast_restore, Toast.LENGTH_SHORT).show()
            } else {
                // hooray we just bought this!
                Toast.makeText(this, R.string.payment_toast_done, Toast.LENGTH_SHORT).show()
            }

            // save product as bought
            App
                .database
                .paymentDao()
                .deleteAll()

            val paymentResult = DBMeta()

            if (wasRestore) {
                // a restored purchase is stored as already acknowledged
                paymentResult.acknowledged = true
            }

            App
                .database
                .paymentDao()
                .insert(paymentResult)

            // Only the fragment last shown through showFragment is notified, and only if it
            // implements PurchaseHandleInterface.
            val fragment = this.currentFragment

            if (fragment is PurchaseHandleInterface) {
                fragment.onPurchaseHandled()
            }

            return true
        }

        return false
    }

    private fun handlePurchase(purchase: Purchase) {
        Timber.d("Handle purchase SKU <%s>", purchase.skus)
        if (purchase.purchaseState == 1) { // TODO: use enum here
            processSkus(purchase.skus, false)

            // The purchase is recorded locally before it is acknowledged, and the shared listener
            // then flips the stored row's flag.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    AcknowledgeListener.ACKNOWLEDGE_LISTENER
                )
            }
        }
    }

    /**
     * Starts a purchase by looking up details for productId and launching the billing flow for the
     * matching entry; the result arrives later in onPurchasesUpdated.
     */
    fun querySkuDetails() {
        val skuList = listOf(productId)
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        this
            .billingClient
            ?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d(
                        "querySkuDetailsAsync, response: %s - %d",
                        billingResult.responseCode,
                        responseCode
                    )
                    if (skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {
                            val sku = skuDetails.sku
                            // Launches only on an exact SKU match, so an empty or unrelated
                            // details list ends with log output only.
                            if (sku == this.productId) {
                                Timber.d("SKU found")
                                val billingFlowParams = BillingFlowParams
                                    .newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build()

                                this.billingClient!!.launchBillingFlow(this@MainActivity, billingFlowParams)
                            }
                        }
                    }
                } else {
                    Timber.d("Can't querySkuDetailsAsync, responseCode: %d", responseCode)
                }
            }
    }

    /**
     * Restores a past purchase from the history. The first record whose SKUs include productId is
     * recorded as a restore and the scan stops; e.g. records [other, activate, activate] process
     * only the second.
     */
    fun queryPurchaseHistory() {
            this.billingClient?.queryPurchaseHistoryAsync(
                BillingClient.SkuType.INAPP
            ) { billingResult: BillingResult, purchaseHistoryList: List<PurchaseHistoryRecord>? ->
                val billingResponseCode = billingResult.responseCode

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    var found = false
                    if (purchaseHistoryList != null) {
                        for (purchaseHistory in purchaseHistoryList) {
                            val skus = purchaseHistory.skus
                            if (processSkus(skus, true)) {
                                found = true
                                break
                            }
                        }
                    }

                    Timber.d("BILLING | onPurchaseHistoryResponse | RESULT OK | found $found")

                    // A toast is shown when no record matched, including when the history list is
                    // null.
                    if (!found) {
                        postToast(R.string.payment_toast_restore_notfound)
                    }
                } else {
                    Timber.d(
                        "BILLING | onPurchaseHistoryResponse | RESULT: %d",
                        billingResponseCode
                    )
                    postToast(R.string.payment_toast_restore_error)
                }
            }
    }

    /**
     * Posts the toast to the main looper's queue, so it is shown on the main thread after the
     * current callback returns.
     */
    private fun postToast(textResId: Int) {
        Handler(Looper.getMainLooper()).post(
            object: Runnable {
                override fun run() {
                    Toast.makeText(this@MainActivity, textResId, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun hasBackStackEntries() : Boolean {
        return supportFragmentManager.backStackEntryCount > 0
    }

    /**
     * Looks up an existing fragment by tag for the selected item before creating one, so switching
     * tabs reuses instances held by the fragment manager. An itemId outside the three cases leaves
     * newFragment null, so the call only pops the back stack.
     */
    private fun showFragment(itemId: Int, tagFragment: Fragment? = null) {
        var newFragment : Fragment? = null
        var newFragmentTag : String? = null

        when (itemId) {
            R.id.navigation_attestation -> {
                newFragmentTag = "AttestationFragment"
                newFragment = supportFragmentManager.findFragmentByTag(newFragmentTag)

                if (newFragment == null) {
                    newFragment = AttestationFragment.newInstance()
                }

                setTitle(R.string.nav_attestation)
            }
            R.id.navigation_verifyapps -> {
                newFragmentTag = "VerifyAppsFragment"
                newFragment = supportFragmentManager.findFragmentByTag(newFragmentTag)

                if (newFragment == null) {
                    newFragment = VerifyAppsFragment.newInstance()
                }

                setTitle(R.string.nav_verifyapps)
            }
            R.id.navigation_settings -> {
                newFragmentTag = "SettingsFragment"
                newFragment = supportFragmentManager.findFragmentByTag(newFragmentTag)

                if (newFragment == null) {
                    newFragment = SettingsFragment.newInstance()
                }

                setTitle(R.string.nav_settings)
            }
        }

        // Removes one back stack entry synchronously before the replace, so a pushed screen is
        // dropped when the user switches tabs; with an empty stack this does nothing.
        supportFragmentManager.popBackStackImmediate()  // pop the top back stack entry

        // A fragment passed by the caller overrides the looked-up one but keeps the item's tag and
        // title.
        if (tagFragment != null) {
            newFragment = tagFragment
        }

        if (newFragment != null) {
            this.currentFragment = newFragment

            val transaction = supportFragmentManager.beginTransaction()
            // The replace is not added to the back stack, so back navigation does not undo a tab
            // switch.
            transaction.replace(R.id.content, newFragment, newFragmentTag)
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.binding =
            DataBindingUtil.setContentView(this, R.layout.activity_main)

        setSupportActionBar(this.binding.toolbar)

        // Shows the up arrow only while the back stack has entries; onSupportNavigateUp then pops
        // through onBackPressed.
        supportFragmentManager.addOnBackStackChangedListener(object:
            FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                Timber.d("Backstack changed: %d", supportFragmentManager.backStackEntryCount)

                supportActionBar?.setDisplayHomeAsUpEnabled(hasBackStackEntries())
                supportActionBar?.setDisplayShowHomeEnabled(hasBackStackEntries())
            }
        })

        // Returning true marks the tapped item as selected.
        this.binding.bottomNavigation.setOnItemSelectedListener(object : NavigationBarView.OnItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                showFragment(item.itemId)

                return true
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Billing connects here before any purchase or restore can start, and the banner is
        // recomputed each time the activity returns.
        this.connectBilling()
        this.updateAdBanner()

        // Only the first resume picks a screen; later resumes keep the fragment already shown.
        if (this.currentFragment == null) {
            showFragment(R.id.navigation_attestation)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}

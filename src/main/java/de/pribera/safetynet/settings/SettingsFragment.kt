/*
 * A preference screen whose buy and restore entries hand off to MainActivity's query methods. The
 * buy entry also mirrors the stored purchase. When a result is stored, the activity calls
 * onPurchaseHandled, which re-reads the payment row, then retitles and locks the buy entry.
 */
package de.pribera.safetynet.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.pribera.safetynet.MainActivity
import de.pribera.safetynet.PurchaseStatus
import de.pribera.safetynet.R
import de.pribera.safetynet.util.PurchaseHandleInterface

class SettingsFragment : PreferenceFragmentCompat(), PurchaseHandleInterface {

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // The keys must match those in R.xml.preferences. If a key is missing, findPreference
        // returns null and that entry gets no listener.
        findPreference<Preference>("buy")?.setOnPreferenceClickListener {
            (activity as? MainActivity)?.querySkuDetails()
            // Returning true marks the click as handled even when the host is not MainActivity and
            // nothing runs.
            true
        }
        findPreference<Preference>("restore")?.setOnPreferenceClickListener {
            (activity as? MainActivity)?.queryPurchaseHistory()
            true
        }
        // Runs after the XML is loaded, so the buy entry shows the stored state from the first
        // frame.
        onPurchaseHandled()
    }

    /**
     * Shows on the buy entry whether the purchase is stored.
     */
    override fun onPurchaseHandled() {
        val purchased = PurchaseStatus.isPurchased()
        findPreference<Preference>("buy")?.apply {
            setTitle(if (purchased) R.string.settings_bought else R.string.settings_buy)
            isEnabled = !purchased
        }
    }
}

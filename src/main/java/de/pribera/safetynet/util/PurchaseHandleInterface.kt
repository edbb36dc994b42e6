/*
 * A single callback with no arguments. SettingsFragment implements it by re-reading the stored
 * payment row.
 */
package de.pribera.safetynet.util

/**
 * A fragment that shows the purchase state; MainActivity calls it once a purchase is stored.
 */
interface PurchaseHandleInterface {
    fun onPurchaseHandled()
}

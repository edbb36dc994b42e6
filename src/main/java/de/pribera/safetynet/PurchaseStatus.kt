/*
 * An empty payment table reads as not purchased, because get() then returns null.
 */
package de.pribera.safetynet

object PurchaseStatus {
    /**
     * Whether the stored payment row says payed.
     */
    fun isPurchased(): Boolean = App.database.paymentDao().get()?.payed == true
}

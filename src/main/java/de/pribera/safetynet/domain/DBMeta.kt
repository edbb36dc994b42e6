/*
 * Row in the payment table, keyed by pKey, with payed defaulting to true and acknowledged to
 * false.
 */
package de.pribera.safetynet.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "payment")
data class DBMeta(
    @PrimaryKey val id: String = "pKey",
    var payed: Boolean = true,
    var acknowledged: Boolean = false
) {

}

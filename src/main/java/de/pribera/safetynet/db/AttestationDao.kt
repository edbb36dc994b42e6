/*
 * Holds stored attestations. Insert replaces any row with the same key, so entities that keep the
 * default id share one row, and get returns the first row or null.
 */
package de.pribera.safetynet.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.pribera.safetynet.domain.Attestation

@Dao
interface AttestationDao {
    @Query("DELETE FROM attestation")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(attestation: Attestation)

    @Query("SELECT * FROM attestation LIMIT 1")
    fun get(): Attestation?
}

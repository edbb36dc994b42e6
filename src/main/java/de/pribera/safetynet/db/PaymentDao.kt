/*
 * Accesses the payment table. Get returns the first row or null, insert adds a row, and update
 * rewrites the row that matches its key.
 */
package de.pribera.safetynet.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import de.pribera.safetynet.domain.DBMeta

@Dao
interface PaymentDao {
    @Query("DELETE FROM payment")
    fun deleteAll()

    @Update
    fun update(meta: DBMeta)

    @Insert
    fun insert(meta: DBMeta)

    @Query("SELECT * FROM payment LIMIT 1")
    fun get(): DBMeta?
}

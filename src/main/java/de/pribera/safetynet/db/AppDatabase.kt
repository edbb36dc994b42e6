/*
 * Declares the Room database with the attestation and payment tables at schema version 2, and
 * gives one DAO for each table.
 */
package de.pribera.safetynet.db

import androidx.room.Database
import androidx.room.RoomDatabase
import de.pribera.safetynet.domain.Attestation
import de.pribera.safetynet.domain.DBMeta

@Database(entities = [Attestation::class, DBMeta::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun attestationDao(): AttestationDao
    abstract fun paymentDao(): PaymentDao
}

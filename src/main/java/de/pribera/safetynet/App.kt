/*
 * Sets up process-wide state when the application starts and exposes it through the companion
 * object: the default shared preferences, a Room database and a Timber logging tree. The companion
 * accessors read lateinit fields that are assigned in onCreate, so they must not be touched before
 * Application.onCreate has run. Startup also switches crash collection on or off from a stored
 * preference, and the companion keeps a running count of checks in preferences.
 */
package de.pribera.safetynet

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.pribera.safetynet.db.AppDatabase
import de.pribera.safetynet.util.LogTree
import timber.log.Timber

class App : Application() {
    companion object {
        private lateinit var mPreferences: SharedPreferences
        private lateinit var mAppDB: AppDatabase

        val database: AppDatabase
            get() = mAppDB

        val preferences: SharedPreferences
            get() = mPreferences

        fun incrementCheckCount() {
            // Reads the stored count, adds one and writes it back with apply; e.g. a stored 4
            // becomes 5, and a missing key counts as 0, so it becomes 1.
            preferences.edit().putInt("pref_counter", getCheckCount() + 1).apply()
            Timber.d("checks done: %d", getCheckCount())
        }

        fun getCheckCount(): Int {
            return preferences.getInt("pref_counter", 0)
        }
    }

    override fun onCreate() {
        super.onCreate()

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        Timber.plant(LogTree())

        // crash reporting stays on unless the user has explicitly switched it off
        if (!preferences.contains(getString(R.string.tracking_crashlytics)) || preferences.getBoolean(getString(R.string.tracking_crashlytics), false)) {
            Timber.d("Starting Crashlytics")
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
            Timber.d("Not starting Crashlytics")
        }

        // On a schema version change, tables are dropped rather than migrated, and DAO calls are
        // allowed on the main thread.
        mAppDB = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "safetynet_db"
        ).fallbackToDestructiveMigration().allowMainThreadQueries().build()
    }
}

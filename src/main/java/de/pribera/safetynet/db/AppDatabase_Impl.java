/*
 * Builds the Room database for the Attestation and payment tables. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops, opens and validates the schema at version 2.
 * createInvalidationTracker registers both tables so observers learn of writes to them. The two
 * DAO getters lazily build one shared instance each, bound to this database, and
 * getRequiredTypeConverters reports the converters each DAO declares. clearAllTables empties both
 * tables in one transaction and then checkpoints and vacuums, so it must run off the main thread.
 */
package de.pribera.safetynet.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Cached DAO, volatile so that the unlocked first check in attestationDao sees a fully built
    // object published by another thread; paymentDao below follows the same rule.
    private volatile AttestationDao attestationDao;

    private volatile PaymentDao paymentDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two hash strings after the delegate are what RoomOpenHelper compares with the
        // identity hash stored in room_master_table, to detect a file whose schema differs from
        // this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Attestation` (`id` TEXT NOT NULL, `attest` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `payment` (`id` TEXT NOT NULL, `payed` INTEGER NOT NULL, `acknowledged` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash into the single row with id 42; it must equal the first
                // hash passed to RoomOpenHelper below, or the next open treats the schema as
                // changed.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2f708c39094f623afcb903e3f0de0cb')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used on destructive migration: both entity tables are dropped and callbacks are
                // told, after which Room calls createAllTables to rebuild them empty.
                _db.execSQL("DROP TABLE IF EXISTS `Attestation`");
                _db.execSQL("DROP TABLE IF EXISTS `payment`");
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the opened handle before the tracker is initialised and callbacks run, so
                // both work against this connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Rebuilds the expected Attestation layout from the entity: id is a non-null TEXT
                // primary key at position 1, and attest is nullable TEXT outside the key.
                // TableInfo.read loads the real layout, and any mismatch fails validation with
                // both layouts in the message.
                final HashMap<String, TableInfo.Column> _columnsAttestation = new HashMap<String, TableInfo.Column>(2);
                _columnsAttestation.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAttestation.put("attest", new TableInfo.Column("attest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAttestation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAttestation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAttestation = new TableInfo("Attestation", _columnsAttestation, _foreignKeysAttestation, _indicesAttestation);
                final TableInfo _existingAttestation = TableInfo.read(_db, "Attestation");
                if (!_infoAttestation.equals(_existingAttestation)) {
                    return new RoomOpenHelper.ValidationResult(false, "Attestation(de.pribera.safetynet.domain.Attestation).\n"
                            + " Expected:\n" + _infoAttestation + "\n"
                            + " Found:\n" + _existingAttestation);
                }
                // Same check for payment: id is the TEXT key, and payed and acknowledged must be
                // non-null INTEGER columns in the file, or the comparison fails.
                final HashMap<String, TableInfo.Column> _columnsPayment = new HashMap<String, TableInfo.Column>(3);
                _columnsPayment.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPayment.put("payed", new TableInfo.Column("payed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPayment.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPayment = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPayment = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPayment = new TableInfo("payment", _columnsPayment, _foreignKeysPayment, _indicesPayment);
                final TableInfo _existingPayment = TableInfo.read(_db, "payment");
                if (!_infoPayment.equals(_existingPayment)) {
                    return new RoomOpenHelper.ValidationResult(false, "payment(de.pribera.safetynet.domain.DBMeta).\n"
                            + " Expected:\n" + _infoPayment + "\n"
                            + " Found:\n" + _existingPayment);
                }
                // Reached only when both tables match; a failed result above stops the open.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e2f708c39094f623afcb903e3f0de0cb", "fa06f0933607e5095d51a673c157c248");
        // Hands the callback to the configured SQLite helper factory under the configured file
        // name, so opening, creation and upgrades all pass through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker watches only the two entity
        // tables named below.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Attestation","payment");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread because it rewrites the whole file.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Attestation`");
            _db.execSQL("DELETE FROM `payment`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the deletes failed. The full WAL checkpoint flushes the log into the
            // main file. VACUUM cannot run inside a transaction, so it is skipped while an outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AttestationDao attestationDao() {
        // Double-checked lazy init: the fast path returns without locking, and the synchronized
        // block checks again so two threads never build two DAOs.
        if (attestationDao != null) {
            return attestationDao;
        } else {
            synchronized(this) {
                if(attestationDao == null) {
                    attestationDao = new AttestationDaoImpl(this);
                }
                return attestationDao;
            }
        }
    }

    @Override
    public PaymentDao paymentDao() {
        if (paymentDao != null) {
            return paymentDao;
        } else {
            synchronized(this) {
                if(paymentDao == null) {
                    paymentDao = new PaymentDaoImpl(this);
                }
                return paymentDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AttestationDao.class, AttestationDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PaymentDao.class, PaymentDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}

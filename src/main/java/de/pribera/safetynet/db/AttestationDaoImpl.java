/*
 * Room DAO for the Attestation table, built once by the database with two prepared pieces. The
 * insertion adapter uses INSERT OR REPLACE, so it overwrites any row with the same id. The shared
 * DELETE statement is reused across calls. deleteAll and insert each wrap their work in a database
 * transaction, while get reads at most one row and maps it to an Attestation, or returns null when
 * the table is empty.
 */
package de.pribera.safetynet.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.pribera.safetynet.domain.Attestation;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AttestationDaoImpl implements AttestationDao {
    private final RoomDatabase __database;

    private final EntityInsertionAdapter<Attestation> __insertionAdapterOfAttestation;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AttestationDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        // Binds the entity in column order, id at index 1 and attest at index 2, binding SQL NULL
        // for a null field.
        this.__insertionAdapterOfAttestation = new EntityInsertionAdapter<Attestation>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Attestation` (`id`,`attest`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Attestation value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getAttest() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAttest());
                }
            }
        };
        // Compiled once and handed out through acquire and release, so repeated deleteAll calls
        // reuse the statement.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM attestation";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters(){
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Room check that this blocking call is not made from inside a suspending transaction.
        __database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
            // Released in finally, so the shared statement returns to the pool even when the
            // delete throws.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insert(Attestation attestation) {
        __database.assertNotSuspendingTransaction();
        __database.beginTransaction();
        try {
            // Because of INSERT OR REPLACE, inserting an attestation whose id already exists
            // replaces the stored row instead of failing.
            __insertionAdapterOfAttestation.insert(attestation);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
    }

    @Override
    public Attestation get() {
        // LIMIT 1 with no ORDER BY: when several rows exist, SQLite decides which one is returned.
        final String _sql = "SELECT * FROM attestation LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
            // Column indices are resolved by name once, and the call throws if the result lacks
            // either column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAttest = CursorUtil.getColumnIndexOrThrow(_cursor, "attest");
            final Attestation _result;
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpAttest;
                if (_cursor.isNull(_cursorIndexOfAttest)) {
                    _tmpAttest = null;
                } else {
                    _tmpAttest = _cursor.getString(_cursorIndexOfAttest);
                }
                _result = new Attestation(_tmpId,_tmpAttest);
            } else {
                // An empty table yields null, so callers must handle a missing attestation.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}

/*
 * Room data access for the payment table, whose rows hold an id plus payed and acknowledged flags.
 * The constructor builds the insert and update adapters and a shared delete statement once. Each
 * write runs in its own transaction, which commits only when the statement returns normally. get
 * reads at most one row and turns it into a DBMeta. It returns null when the table is empty, and
 * PurchaseStatus reads that null as unpaid.
 */
package de.pribera.safetynet.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.pribera.safetynet.domain.DBMeta;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaymentDaoImpl implements PaymentDao {
    private final RoomDatabase __database;

    private final EntityInsertionAdapter<DBMeta> __insertionAdapterOfDBMeta;

    private final EntityDeletionOrUpdateAdapter<DBMeta> __updateAdapterOfDBMeta;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public PaymentDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        this.__insertionAdapterOfDBMeta = new EntityInsertionAdapter<DBMeta>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT: if the table's constraints reject the row, the statement is undone and
                // insert throws. setTransactionSuccessful is then skipped, so the transaction
                // rolls back.
                return "INSERT OR ABORT INTO `payment` (`id`,`payed`,`acknowledged`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBMeta value) {
                bindMeta(stmt, value);
            }
        };
        this.__updateAdapterOfDBMeta = new EntityDeletionOrUpdateAdapter<DBMeta>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice, at 1 as the new value and at 4 in WHERE, so an update
                // never changes a row's id. An id that has no row updates nothing and raises no
                // error.
                return "UPDATE OR ABORT `payment` SET `id` = ?,`payed` = ?,`acknowledged` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBMeta value) {
                bindMeta(stmt, value);
                stmt.bindString(4, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM payment";
                return _query;
            }
        };
    }

    // Shared by insert and update so both bind the columns in the same order. Booleans become 1 or
    // 0: payed true binds 1, which get reads back as true through != 0.
    private static void bindMeta(SupportSQLiteStatement stmt, DBMeta value) {
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getPayed() ? 1 : 0);
        stmt.bindLong(3, value.getAcknowledged() ? 1 : 0);
    }

    // The entity needs no type converters, so the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __database.assertNotSuspendingTransaction();
        // The compiled delete is reused across calls. Releasing it in finally returns it to Room
        // even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. An exception skips that
            // step and rolls the delete back.
            __database.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void update(DBMeta meta) {
        __database.assertNotSuspendingTransaction();
        __database.beginTransaction();
        try {
            // handle binds the row and runs the UPDATE. The count of changed rows is discarded.
            __updateAdapterOfDBMeta.handle(meta);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
    }

    @Override
    public void insert(DBMeta meta) {
        __database.assertNotSuspendingTransaction();
        __database.beginTransaction();
        try {
            __insertionAdapterOfDBMeta.insert(meta);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
    }

    @Override
    public DBMeta get() {
        // LIMIT 1 has no ORDER BY, so when there are several rows the query does not fix which one
        // is read.
        final String _sql = "SELECT * FROM payment LIMIT 1";
        // The query takes no bind arguments. The pooled query object is given back in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __database.assertNotSuspendingTransaction();
        // A plain query that does not copy the cursor and has no cancellation signal.
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
            // Columns are looked up by name and throw if one is missing, so a schema change fails
            // here instead of reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPayed = CursorUtil.getColumnIndexOrThrow(_cursor, "payed");
            final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
            final DBMeta _result;
            // On an empty table the cursor has no first row, so the result is null.
            if(_cursor.moveToFirst()) {
                _result = new DBMeta(_cursor.getString(_cursorIndexOfId),
                        _cursor.getInt(_cursorIndexOfPayed) != 0,
                        _cursor.getInt(_cursorIndexOfAcknowledged) != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the query are freed whether the read succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }
}

package db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Reads and writes the rows of one table through an open helper. Subclasses map rows to entities.
 */
public abstract class BaseDao<T extends DbEntity> {

    private final SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase getReader() {
        return helper.getReadableDatabase();
    }

    protected SQLiteDatabase getWriter() {
        return helper.getWritableDatabase();
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    protected abstract String getTableName();

    /**
     * Runs a SELECT and maps its rows; selectionArgs are bound to the "?" places in sql.
     */
    protected abstract List<T> queryEntries(String sql, String[] selectionArgs);

    /**
     * Inserts the entity, replacing a row it conflicts with; returns the row id, or -1 on failure.
     */
    public abstract long insertEntry(T entry);

    /**
     * Rows matching where (all rows when null), in the given order, limit and offset when not null.
     */
    public List<T> find(Where.Clause where, String orderBy, Integer limit, Integer offset) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName());
        if (where != null) {
            sql.append(" WHERE ").append(where.sql);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit.intValue());
            if (offset != null) {
                sql.append(" OFFSET ").append(offset.intValue());
            }
        }
        return queryEntries(sql.toString(), where == null ? null : where.args);
    }
}

/*
 * Shared helpers that turn query cursors into single values and build parameterised IN clauses.
 * The mappers read only the cursor's current row, except EXISTS, which checks the row count.
 */
package com.renrivik.hipstor;

import android.database.Cursor;

import rx.functions.Func1;

public class Db {

    public static final Func1<Cursor, Integer> MAP_COUNT = new Func1<Cursor, Integer>() {
        @Override public Integer call(Cursor cursor) {
            return cursor.getInt(0);
        }
    };

    public static final Func1<Cursor, String> CURSOR_SINGLE_STRING = new Func1<Cursor, String>() {
        @Override public String call(Cursor cursor) {
            return cursor.getString(0);
        }
    };

    public static final Func1<Cursor, Boolean> EXISTS = new Func1<Cursor, Boolean>() {
        @Override public Boolean call(Cursor cursor) {
            return cursor.getCount() > 0;
        }
    };

    /**
     * Emits one placeholder per value: column "id" with size 3 gives "id IN (?,?,?)", and size 0
     * or less gives "id IN ()".
     */
    public static String buildWhereInClause(String column, int size) {
        final StringBuilder sb = new StringBuilder(column + " IN (");
        if (size > 0) {
            for (int i = 0; i < size - 1; i++) {
                sb.append("?,");
            }
            sb.append('?');
        }
        sb.append(')');
        return sb.toString();
    }
}

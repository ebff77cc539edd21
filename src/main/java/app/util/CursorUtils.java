/*
 * Reads a long from a Cursor column, giving 0 when the column is SQL NULL or when getLong throws
 * for any reason, so callers never see a read error.
 */
package app.util;

import android.database.Cursor;

import app.protobuf.Preconditions;

/** Utils for {@link Cursor}. */
public abstract class CursorUtils {

    public static long getLongOrZero(Cursor cursor, int columnIndex) {
        Preconditions.checkNotNullParameter(cursor, "<this>");
        long out = 0;
        if (!cursor.isNull(columnIndex)) {
            try {
                out = cursor.getLong(columnIndex);
            } catch (Throwable e) {
                out = 0;
            }
        }
        return out;
    }
}

package cursors;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/**
 * Room's cursor column lookups under the name the DAO implementations use.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /** Index of the named column; throws when the cursor lacks it. */
    public static int columnIndexOf(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    /** Index of the named column, or -1 when the cursor lacks it. */
    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }
}

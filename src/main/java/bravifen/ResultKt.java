package bravifen;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

/**
 * Helpers shared under one name: Kotlin's Result checks, Room's cursor column lookups and the
 * cached main thread. Each hands on to kotlin.ResultKt or Room's CursorUtil.
 */
public final class ResultKt {
    /** The main thread, looked up once by its first user. */
    public static Thread mainThread;

    private ResultKt() {
    }

    /** Throws the exception held by a failed Result value. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Wraps an exception as a failed Result value. */
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** Index of the named column; throws when the cursor lacks it. */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    /** Index of the named column, or -1 when the cursor lacks it. */
    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }
}

package org.spongycastle.crypto.digests;

import android.app.ActivityThread;
import android.content.Context;
import android.os.CancellationSignal;
import androidx.sqlite.db.SupportSQLiteProgram;
import java.util.List;

/**
 * Small shared helpers of the app that the shrinker moved into this class: integer settings in
 * shared preferences, the last bind of a Room query with its cancellation signal, boxing into a
 * list and string joining. Not part of the crypto library.
 */
public final class a_2 {
    private a_2() {
    }

    /** The application context: the running app's Application. */
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    /** Reads the int setting key of the preferences file, or def when it is unset. */
    public static int c(int mode, int def, String file, String key) {
        return context().getSharedPreferences(file, mode).getInt(key, def);
    }

    /** Writes the int setting key of the preferences file at once. */
    public static void o(int mode, int value, String file, String key) {
        context().getSharedPreferences(file, mode).edit().putInt(key, value).commit();
    }

    /** Binds the last query argument, then creates the query's cancellation signal. */
    public static CancellationSignal d(SupportSQLiteProgram statement, int index, long value) {
        statement.bindLong(index, value);
        return new CancellationSignal();
    }

    /** Binds the last query argument (text, null binds NULL), then creates the cancellation signal. */
    public static CancellationSignal d(SupportSQLiteProgram statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
        return new CancellationSignal();
    }

    /** Adds the boxed id to the list. */
    public static void p(int id, List<Integer> ids) {
        ids.add(id);
    }

    /** Joins three strings. */
    public static String e(String first, String second, String third) {
        return first + second + third;
    }
}

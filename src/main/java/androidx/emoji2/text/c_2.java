package androidx.emoji2.text;

import com.google.gson.Gson;

/** JSON form of the records the push and metrics stores write (a metrics event, a config record). */
public final class c_2 {
    private static final Gson GSON = new Gson();

    public c_2() {}

    /** The JSON text of the record. */
    public static String e(Object record) {
        return GSON.toJson(record);
    }
}

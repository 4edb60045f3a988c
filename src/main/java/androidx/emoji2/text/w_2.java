package androidx.emoji2.text;

import android.graphics.Typeface;
import androidx.emoji2.text.flatbuffer.MetadataList;
import java.lang.reflect.Constructor;

/** Emoji metadata repository built from a typeface and its metadata list (a = the MetadataRepo). */
public final class w_2 {
    public final MetadataRepo a;

    public w_2(Typeface typeface, MetadataList metadataList) {
        try {
            // MetadataRepo only has factories that parse the list themselves; its constructor indexes a parsed one.
            Constructor<MetadataRepo> constructor =
                    MetadataRepo.class.getDeclaredConstructor(Typeface.class, MetadataList.class);
            constructor.setAccessible(true);
            a = constructor.newInstance(typeface, metadataList);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

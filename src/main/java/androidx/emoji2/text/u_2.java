package androidx.emoji2.text;

import androidx.emoji2.text.flatbuffer.MetadataList;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Short name of MetadataListReader. */
public final class u_2 {
    private u_2() {}

    /** Reads the emoji metadata list from an OpenType font buffer. */
    public static MetadataList a(ByteBuffer buffer) throws IOException {
        return MetadataListReader.read(buffer);
    }
}

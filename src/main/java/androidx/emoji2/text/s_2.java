package androidx.emoji2.text;

import android.content.Context;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.i_2;
import app.compat.LibraryCalls;

/**
 * Short-named view of a font-request metadata loader (the library's private FontRequestMetadataLoader)
 * for its deferred load step: a = context, d = lock, h = pending callback, d() = font lookup,
 * b() = clean-up. The loader's members are private to the library, so they are reached by name.
 */
public class s_2 {
    private final EmojiCompat.MetadataRepoLoader loader;

    public s_2(EmojiCompat.MetadataRepoLoader loader) {
        this.loader = loader;
    }

    public Context getA() {
        return (Context) LibraryCalls.get(loader, "mContext");
    }

    /** The lock that guards the callback. */
    public Object getD() {
        return LibraryCalls.get(loader, "mLock");
    }

    /** The callback waiting for the metadata, or null once cleaned up. */
    public Callback getH() {
        EmojiCompat.MetadataRepoLoaderCallback callback =
                (EmojiCompat.MetadataRepoLoaderCallback) LibraryCalls.get(loader, "mCallback");
        return callback == null ? null : new Callback(callback);
    }

    /** Looks up the emoji font through the font provider. */
    public i_2 d() {
        return new i_2((FontsContractCompat.FontInfo) LibraryCalls.call(loader, "retrieveFontInfo"));
    }

    /** Drops the callback and stops the retry machinery. */
    public void b() {
        LibraryCalls.call(loader, "cleanUp");
    }
    /** Delivers the load result to the library callback: A = loaded, z = failed. */
    public static final class Callback {
        private final EmojiCompat.MetadataRepoLoaderCallback callback;

        Callback(EmojiCompat.MetadataRepoLoaderCallback callback) {
            this.callback = callback;
        }

        public void A(w_2 repo) {
            callback.onLoaded(repo.a);
        }

        public void z(Throwable throwable) {
            callback.onFailed(throwable);
        }
    }
}

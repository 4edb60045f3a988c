package app.futures;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Abstract source of ListenableFuture results, either for a given Uri or for a default.
 */
public abstract class UriFutureLoader
{
    /**
     * @param uri URI ресурса
     * @return {@link ListenableFuture} с результатом
     */
    public abstract ListenableFuture loadUri(Uri uri);

    /**
     * @return {@link ListenableFuture} с результатом
     */
    public abstract ListenableFuture loadDefault();
}

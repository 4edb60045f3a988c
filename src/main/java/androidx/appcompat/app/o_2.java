package androidx.appcompat.app;

import android.content.Context;
import androidx.profileinstaller.ProfileInstaller;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A library step on a context, posted to run later. kind 1: write the app's baseline profile on
 * a background thread, as ProfileInstallerInitializer does a few seconds after start.
 */
public final class o_2 implements Runnable {
    private final Context context;
    private final int kind;

    public o_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            executor.execute(() -> ProfileInstaller.writeProfile(context));
        }
    }
}

package androidx.appcompat.app;

import java.util.concurrent.Executor;

/**
 * AppCompat's serial executor (the one that stores and syncs app locales) under its short name:
 * tasks run one at a time on [executor]; b() starts the next queued task once one has ended.
 */
public class r_2 extends AppLocalesStorageHelper.SerialExecutor {
    public r_2(Executor executor) {
        super(executor);
    }

    /** Runs the next queued task, if any. */
    public void b() {
        scheduleNext();
    }
}

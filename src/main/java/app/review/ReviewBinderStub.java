package app.review;

import android.os.Binder;

public abstract class ReviewBinderStub extends Binder implements ViewResetRunnable {
    /**
     * Set to 0 in the static init and never changed afterwards.
     */
    public static final int TRANSACTION_CODE;

    static {
        TRANSACTION_CODE = 0;
    }
}

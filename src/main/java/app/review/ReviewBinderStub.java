/*
 * Abstract base that is both an Android Binder and an IInterface, with one shared transaction
 * code.
 */
package app.review;

import android.os.Binder;
import android.os.IInterface;

public abstract class ReviewBinderStub extends Binder implements IInterface {
    public static final int TRANSACTION_CODE;

    static {
        // Assigned in the static block, so the field is not a compile-time constant.
        TRANSACTION_CODE = 0;
    }
}

/*
 * Packs one callback delivery for an ExecutorCallbackCall into a Runnable that can be run later.
 * Kind 0 passes the payload to onResponse as a Response, and any other kind passes it to onFailure
 * as a Throwable.
 */
package retrofit2;

import java.io.IOException;

public final class a_2 implements Runnable {

    // 0 delivers a response, anything else delivers a failure
    public final int c;
    public final DefaultCallAdapterFactory.ExecutorCallbackCall d;
    public final Callback f;
    public final Object g;

    public a_2(DefaultCallAdapterFactory.ExecutorCallbackCall outer, Callback callback, Object payload, int kind) {
        this.c = kind;
        this.d = outer;
        this.f = callback;
        this.g = payload;
    }

    @Override public void run() {
        switch (c) {
            case 0: {
                DefaultCallAdapterFactory.ExecutorCallbackCall call = this.d;
                // If the delegate was canceled, a received response becomes an IOException failure
                // with the message Canceled, so this task does not hand a response to the
                // callback.
                if (call.delegate.isCanceled()) {
                    f.onFailure(call, new IOException("Canceled"));
                } else {
                    f.onResponse(call, (Response) g);
                }
                return;
            }
            default: {
                DefaultCallAdapterFactory.ExecutorCallbackCall call = d;
                // The payload must be a Throwable here, or the cast throws ClassCastException
                // before onFailure runs.
                f.onFailure(call, (Throwable) g);
                return;
            }
        }
    }

}

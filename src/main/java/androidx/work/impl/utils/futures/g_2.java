package androidx.work.impl.utils.futures;

/** Waiter node of a future's atomic helper (w_2.d, z, A); no class of the app extends that helper, so it holds no state. */
public final class g_2 {
}

package androidx.work.impl.utils.futures;

/** Listener node of a future's atomic helper (w_2.b); no class of the app extends that helper, so it holds no state. */
public final class c_2 {
}

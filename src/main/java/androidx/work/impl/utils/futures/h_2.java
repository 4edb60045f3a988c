package androidx.work.impl.utils.futures;

/** Future whose fields w_2's atomic helper swaps (w_2.b, c, d); no class of the app extends that helper, so it holds no state. */
public final class h_2 {
}

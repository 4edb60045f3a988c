package androidx.recyclerview.widget;

/**
 * A diff diagonal as the app's comparators see it: the library's DiffUtil.Diagonal is
 * package-private, so its start position is held here under the short name (a = x).
 */
public class p_2 {
    public final int a;

    public p_2(int a) {
        this.a = a;
    }
}

package androidx.recyclerview.widget;

/**
 * A prefetch task as the app's comparators see it: the library's GapWorker.Task is
 * package-private, so its fields are held here under the short names (a = immediate,
 * b = viewVelocity, c = distanceToItem, d = view).
 */
public class z {
    public boolean a;
    public int b;
    public int c;
    public RecyclerView d;
}

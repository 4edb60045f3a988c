package app.async;

/** Listener node of a future's atomic helper (w_2.G); the app calls no member of it. */
public interface CancellableObserver {
}

package app.threads;

import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;

import bravifen.ResultKt;

/**
 * Проверяет, что вызов идёт из главного потока, и обрабатывает множество ожидающих элементов.
 */
public final class MainThreadChecker
{
    /** Множество отслеживаемых элементов */
    public final HashSet pending = new HashSet<>();

    /**
     * Проверяет, что код выполняется в главном потоке.
     *
     * @throws IllegalStateException если вызов не из главного потока
     * @throws ClassCastException если множество не пусто
     */
    public final void assertIdleOnMainThread()
    {
        // The main thread is looked up once and cached in ResultKt.mainThread. Later calls only
        // compare thread references.
        if (ResultKt.mainThread == null) {
            ResultKt.mainThread = Looper.getMainLooper().getThread();
        }

        Thread current = Thread.currentThread();
        if (current == ResultKt.mainThread) {
            Iterator i = this.pending.iterator();

            // An empty pending set means the check passes and the method returns normally.
            if(!i.hasNext())return ;

            i.next().getClass();
            throw new ClassCastException();
        } else {
            throw new IllegalStateException("Must be called on the Main thread.");
        }
    }
}

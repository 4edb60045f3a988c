package threading;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.ThreadContextKt;

/** Calls the coroutine library's thread-context and cancellable-resume steps (module-internal in Kotlin). */
public final class ThreadContextBridge {
    private ThreadContextBridge() {}

    public static final Object NO_THREAD_ELEMENTS = ThreadContextKt.NO_THREAD_ELEMENTS;

    public static Object update(CoroutineContext context, Object countOrElement) {
        return ThreadContextKt.updateThreadContext(context, countOrElement);
    }

    public static void restore(CoroutineContext context, Object oldState) {
        ThreadContextKt.restoreThreadContext(context, oldState);
    }

    public static <T> void resumeCancellable(Continuation<? super T> continuation, Object result,
                                      Function1<? super Throwable, Unit> onCancellation) {
        DispatchedContinuationKt.resumeCancellableWith(continuation, result, onCancellation);
    }

    /** Resumes with a result in its stored form: the value itself, or a failure made by createFailure. */
    @SuppressWarnings("unchecked")
    public static void resumeRaw(Continuation<?> continuation, Object result) {
        ((Continuation<Object>) continuation).resumeWith(result);
    }
}

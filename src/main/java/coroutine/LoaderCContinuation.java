package coroutine;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import stdlib.Result2;

import kotlin.coroutines.Continuation;

public final class LoaderCContinuation extends Continuation {

    public Object result;
    public int label;

    public final SuspendingLoader owner;

    public LoaderCContinuation(SuspendingLoader suspendingLoader, Continuation continuation2) {
        super(continuation2);
        this.owner = suspendingLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this call as a resumption of load.
        this.label |= Integer.MIN_VALUE;
        Object value = this.owner.load(this);
        // The suspended marker is returned as it is. Any completed value is wrapped in Result2
        // before it reaches the caller.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new Result2(value);
    }
}

/*
 * Keeps the state of CallHandlerKt.handleCall across suspensions: the Function1 and the okhttp
 * Response in L$0 and L$1, plus the label and the resumed value. On resume, invokeSuspend stores
 * the value, sets the sign bit of label and enters handleCall again with this continuation.
 */
package call.handler;

import c1.j_2;

import com.vk.push.core.network.utils.CallHandlerKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import okhttp3.Response;

import kotlin.jvm.functions.Function1;

public final class CallHandlingContinuation extends ContinuationImpl {
    public Function1 L$0;
    public Response L$1;
    public int label;
    public Object result;

    public CallHandlingContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The call's arguments are restored from this continuation, so none are passed here.
        Object handleCall = CallHandlerKt.handleCall(null, null, this);
        // COROUTINE_SUSPENDED is returned as is so the caller suspends as well; any other value is
        // a finished result and goes through j_2.box first.
        if (handleCall == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return handleCall;
        }
        return j_2.box(handleCall);
    }
}

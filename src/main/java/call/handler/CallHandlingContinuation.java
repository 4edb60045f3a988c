package call.handler;

import c1.j_2;

import com.vk.push.core.network.utils.CallHandlerKt;

import app.context.e_2;

import app.flow2.a_2;

import i1.c_2;

import okhttp3.Response;

import p1.l_2;

public final class CallHandlingContinuation extends c_2 {
    public l_2 L$0;
    public Response L$1;
    public int label;
    public Object result;

    /**
     * Builds a continuation chained to the given one; handleCall receives this object and keeps
     * its state in these fields.
     */
    public CallHandlingContinuation(e_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the resume step in the lower bits.
        this.label |= Integer.MIN_VALUE;
        // The call's arguments are restored from this continuation, so none are passed here.
        Object handleCall = CallHandlerKt.handleCall(null, null, this);
        // The suspension marker must pass up unwrapped; only a finished value is wrapped in j_2.
        if (handleCall == a_2.COROUTINE_SUSPENDED) {
            return handleCall;
        }
        return new j_2(handleCall);
    }
}

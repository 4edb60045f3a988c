package app.ui;

import android.webkit.WebView;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import bravifen.ResultKt;

/**
 * Loads url into the fragment's web view when run, and never suspends.
 */
public final class LoadUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final CardWebFragment fragment;

    public LoadUrlCoroutine(String str, CardWebFragment cardWebFragment, Continuation continuation) {
        super(2, continuation);
        this.url = str;
        this.fragment = cardWebFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadUrlCoroutine(this.url, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs a fresh copy once, drops the return of invokeSuspend and returns Unit.
        LoadUrlCoroutine coroutine = (LoadUrlCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before anything is loaded.
        ResultKt.throwOnFailure(obj);
        String str = this.url;
        // A null url or a missing web view makes this a no-op.
        if (str != null) {
            WebView webView = this.fragment.webView;
            if (webView != null) {
                webView.loadUrl(str);
            }
        }
        return Unit.INSTANCE;
    }
}

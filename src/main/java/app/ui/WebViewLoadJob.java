/*
 * Coroutine body that loads the captured URL into the webView of VirtualCardIssueWebFragment. A
 * null URL or a null webView makes the run do nothing, so it does not fail when launched before
 * the view exists. create passes the URL and fragment to each new instance that invoke runs.
 */
package app.ui;

import android.webkit.WebView;

/** Loads URL into WebView. */
public final class WebViewLoadJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String $url;
    public final VirtualCardIssueWebFragment $viewModel;

    public WebViewLoadJob(String str, VirtualCardIssueWebFragment virtualCardIssueWebFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$url = str;
        this.$viewModel = virtualCardIssueWebFragment;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((WebViewLoadJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new WebViewLoadJob(this.$url, this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        String str = this.$url;
        if (str != null) {
            WebView webView = this.$viewModel.webView;
            if (webView != null) {
                // WebView calls must happen on the thread that created the view, normally the main
                // thread, so this job needs a main-thread dispatcher.
                webView.loadUrl(str);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}

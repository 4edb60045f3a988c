package app.ui;

import android.webkit.WebView;

/** Loads URL into WebView. */
public final class WebViewLoadJob extends i1.i_2 implements p1.p_2 {
    public final String $url;
    public final VirtualCardIssueWebFragment $viewModel;

    public WebViewLoadJob(String str, VirtualCardIssueWebFragment virtualCardIssueWebFragment, g1.e_2 continuation) {
        super(2, continuation);
        this.$url = str;
        this.$viewModel = virtualCardIssueWebFragment;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((WebViewLoadJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        // Passes url and fragment on unchanged, so each run loads the URL captured at
        // construction.
        return new WebViewLoadJob(this.$url, this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        String str = this.$url;
        // A null url or a webView not yet set makes this a no-op; nothing is kept for a later
        // attempt.
        if (str != null) {
            WebView webView = this.$viewModel.webView;
            if (webView != null) {
                webView.loadUrl(str);
            }
        }
        return c1.n_2.a;
    }
}

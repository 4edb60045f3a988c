package app.ui;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import bravifen.ResultKt;
import ru.cyvezo.transport.R;

/**
 * Runs a child fragment transaction for the web view fragment between the screen-update calls.
 */
public final class ReattachFragmentCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServicesFragment fragment;

    public ReattachFragmentCoroutine(ServicesFragment servicesFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = servicesFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReattachFragmentCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReattachFragmentCoroutine coroutine = (ReattachFragmentCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ServicesFragment servicesFragment = this.fragment;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            // Set before the update starts, and cleared in this method only if the update fails.
            servicesFragment.isReattaching = true;
            servicesFragment.beginScreenUpdate();
            WebViewFragment webViewFragment = servicesFragment.getWebPage();
            // Without a web view fragment, only the begin and end calls run.
            if (webViewFragment != null) {
                FragmentManager childFragmentManager = servicesFragment.getChildFragmentManager();
                // Throws NullPointerException if the manager is null, before any transaction is
                // built.
                childFragmentManager.getClass();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(childFragmentManager);
                transaction.e(R.anim.screen_hold, R.anim.screen_exit_left);
                transaction.l(webViewFragment);
                transaction.i(false, true);
            }
        } catch (Exception e) {
            servicesFragment.isReattaching = false;
            Log.w("ReattachFragment", "Child fragment transaction failed", e);
        } finally {
            // Runs whether or not anything above throws.
            servicesFragment.endScreenUpdate();
        }
        return Unit.INSTANCE;
    }
}

/*
 * Kotlin suspend lambda bound to the main activity. When run, it asks each fragment the activity
 * holds to refresh its news icons, skipping null fields and fields that are not of the menu type.
 * invoke builds a fresh instance through create and runs the body once. Failures are swallowed at
 * two levels: one catch per fragment group, plus one around everything. The body never suspends.
 */
package app.main;

import app.ui.BaseMenuFragment;
import app.ui.NewsMenuFragment;

import ru.cyvezo.transport.activity.NewMainActivity;

public final class ClearViewsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final NewMainActivity $activity;

    /**
     * Arity 2 matches the Function2 shape: a scope and a continuation.
     */
    public ClearViewsCoroutine(NewMainActivity newMainActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$activity = newMainActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ClearViewsCoroutine(this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Both arguments are cast first, so a wrong type throws ClassCastException before any
        // fragment is touched.
        ClearViewsCoroutine coroutine = (ClearViewsCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        NewMainActivity newMainActivity = this.$activity;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resumed result holds a failure, before any refresh runs.
        kotlin.ResultKt.throwOnFailure(result);
        // Once an exception reaches this outer catch, every later refresh is skipped. For example,
        // a throw from the helpFragment refresh skips cardFragment and all fragments after it.
        try {
            CardOperationFragment cardOperationFragment = newMainActivity.transportCardFragment;
            if (cardOperationFragment != null) {
                // The card-operation children get their own catch, so a failure here still lets
                // the profile and later fragments refresh.
                try {
                    // getMainCardFragment is called twice, once for the type test and once for the
                    // cast. Null or any other type yields null, and that fragment is skipped.
                    BaseMenuFragment newsMenuFragment = (Object) cardOperationFragment.getMainCardFragment() instanceof BaseMenuFragment ? (BaseMenuFragment) (Object) cardOperationFragment.getMainCardFragment() : null;
                    if (newsMenuFragment != null) {
                        newsMenuFragment.refreshNewsIcons();
                    }
                    BaseMenuFragment newsMenuFragment2 = (Object) cardOperationFragment.getCardNumberFragment() instanceof BaseMenuFragment ? (BaseMenuFragment) (Object) cardOperationFragment.getCardNumberFragment() : null;
                    if (newsMenuFragment2 != null) {
                        newsMenuFragment2.refreshNewsIcons();
                    }
                } catch (Exception ignored) {
                }
            }
            // The profile's cards list is guarded separately for the same reason as the
            // card-operation children.
            ProfileFragment profileFragment = newMainActivity.profileFragment;
            if (profileFragment != null) {
                try {
                    BaseMenuFragment newsMenuFragment3 = profileFragment.getCardsListFragment();
                    if (newsMenuFragment3 != null) {
                        newsMenuFragment3.refreshNewsIcons();
                    }
                } catch (Exception ignored) {
                }
            }
            NewsMenuFragment newsMenuFragment4 = newMainActivity.helpFragment;
            if (newsMenuFragment4 != null) {
                newsMenuFragment4.refreshNewsIcons();
            }
            NewsMenuFragment newsMenuFragment5 = newMainActivity.cardFragment;
            if (newsMenuFragment5 != null) {
                newsMenuFragment5.refreshNewsIcons();
            }
            // These fields are read as Object and type-tested, so a fragment of another type is
            // skipped instead of failing a cast.
            Object newsMenuFragment6 = newMainActivity.cardHistoryFragment;
            if (newsMenuFragment6 instanceof NewsMenuFragment) {
                ((NewsMenuFragment) newsMenuFragment6).refreshNewsIcons();
            }
            NewsMenuFragment newsMenuFragment7 = newMainActivity.aboutFragment;
            if (newsMenuFragment7 != null) {
                newsMenuFragment7.refreshNewsIcons();
            }
            Object newsMenuFragment8 = newMainActivity.supportFragment;
            if (newsMenuFragment8 instanceof NewsMenuFragment) {
                ((NewsMenuFragment) newsMenuFragment8).refreshNewsIcons();
            }
            Object newsMenuFragment9 = newMainActivity.servicesFragment;
            if (newsMenuFragment9 instanceof NewsMenuFragment) {
                ((NewsMenuFragment) newsMenuFragment9).refreshNewsIcons();
            }
            Object newsMenuFragment10 = newMainActivity.homeFragment;
            if (newsMenuFragment10 instanceof NewsMenuFragment) {
                ((NewsMenuFragment) newsMenuFragment10).refreshNewsIcons();
            }
        } catch (Exception ignored) {
        }
        // Always returns Unit and never the suspended marker.
        return kotlin.Unit.INSTANCE;
    }
}

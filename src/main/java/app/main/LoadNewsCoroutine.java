/*
 * Suspend lambda holding the main activity and a news type. When run, it launches
 * ClearViewsCoroutine in the activity's lifecycle scope to refresh news icons. When App.mapEnabled
 * is set, it also launches LoadNewsSuspendLambda with the type in the news view model's scope. It
 * returns straight after launching and does not wait for either job.
 */
package app.main;

import app.ui.LoadNewsSuspendLambda;
import ru.cyvezo.transport.App;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.fragment.NewsViewModel;

public final class LoadNewsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final NewMainActivity $activity;
    public final int $newsType;

    public LoadNewsCoroutine(NewMainActivity newMainActivity, int newsType, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$activity = newMainActivity;
        this.$newsType = newsType;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Both captured values, the activity and the news type, are copied into the new instance.
        return new LoadNewsCoroutine(this.$activity, this.$newsType, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        LoadNewsCoroutine coroutine = (LoadNewsCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        NewMainActivity activity = this.$activity;
        // getClass acts as a null check: a null activity throws here, before anything is launched.
        activity.getClass();
        // The icon refresh is launched whether or not the flag below is set.
        a.CoroutineLauncher.launchFunction(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), null, null, new ClearViewsCoroutine(activity, null), 3);
        // With the flag off, only the icon refresh runs and no news is loaded.
        if (App.mapEnabled) {
            NewsViewModel newsViewModel = activity.getNewsViewModel();
            a.CoroutineLauncher.launchFunction(androidx.lifecycle.ViewModelKt.getViewModelScope(newsViewModel), null, null, new LoadNewsSuspendLambda(newsViewModel, this.$newsType, null), 3);
        }
        return kotlin.Unit.INSTANCE;
    }
}

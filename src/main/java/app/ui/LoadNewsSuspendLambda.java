package app.ui;

import ru.cyvezo.transport.fragment.NewsViewModel;

/**
 * The coroutine body that LoadNewsCoroutine launches in the news view model's scope: loadNews for
 * the news id (LoadNewsSuspendLambda.kt).
 */
public final class LoadNewsSuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final NewsViewModel $viewModel;
    public final int $newsId;
    public int label;

    public LoadNewsSuspendLambda(NewsViewModel viewModel, int newsId, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$viewModel = viewModel;
        this.$newsId = newsId;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LoadNewsSuspendLambda(this.$viewModel, this.$newsId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((LoadNewsSuspendLambda) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            Object value = LoadNewsSuspendLambdaKt.loadNews(this.$viewModel, this.$newsId, this);
            if (value == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) return value;
        }
        return kotlin.Unit.INSTANCE;
    }
}

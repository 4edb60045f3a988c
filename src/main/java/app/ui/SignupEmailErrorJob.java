/*
 * Coroutine body that places the email held in SecureSettings into the view model's email
 * LiveData. create builds a new instance around the captured view model and invoke runs it once
 * with Unit. Exceptions, such as a setValue call from a background thread, are caught and dropped,
 * so on failure the field keeps its previous value.
 */
package app.ui;

import ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel;
import app.analytics2.AppState;
import app.analytics2.SecureSettings;

/** Posts the stored email to the view model. */
public final class SignupEmailErrorJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SignupEmailFragmentViewModel $viewModel;

    public SignupEmailErrorJob(SignupEmailFragmentViewModel signupEmailFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$viewModel = signupEmailFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SignupEmailErrorJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SignupEmailErrorJob(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            androidx.lifecycle.MutableLiveData email = this.$viewModel.email;
            SecureSettings secureSettings = AppState.INSTANCE;
            // setValue notifies active observers at once, even when the email is the same as the
            // current value.
            email.setValue(SecureSettings.getEmail());
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}

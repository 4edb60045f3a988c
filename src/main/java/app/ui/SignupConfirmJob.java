/*
 * Coroutine body that copies the email from SecureSettings.getEmail into the view model's code
 * LiveData. Each invoke runs a fresh instance made by create with the captured view model. Any
 * exception, including the one setValue throws off the main thread, is swallowed, leaving code
 * unchanged, and the job still returns Unit.
 */
package app.ui;

import ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel;
import app.analytics2.AppState;
import app.analytics2.SecureSettings;

/** Coroutine work backing {@link SignupConfirmFragmentViewModel}. */
public final class SignupConfirmJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SignupConfirmFragmentViewModel $model;

    public SignupConfirmJob(SignupConfirmFragmentViewModel signupConfirmFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$model = signupConfirmFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SignupConfirmJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SignupConfirmJob(this.$model, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            androidx.lifecycle.MutableLiveData code = this.$model.code;
            SecureSettings secureSettings = AppState.INSTANCE;
            // Observers of code receive the email string unchanged; a null from getEmail is set as
            // null.
            code.setValue(SecureSettings.getEmail());
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}

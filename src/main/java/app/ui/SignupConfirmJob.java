package app.ui;

import ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel;
import app.analytics2.AppState;
import app.analytics2.SecureSettings;

/** Coroutine work backing {@link SignupConfirmFragmentViewModel}. */
public final class SignupConfirmJob extends i1.i_2 implements p1.p_2 {
    public final SignupConfirmFragmentViewModel $model;

    public SignupConfirmJob(SignupConfirmFragmentViewModel signupConfirmFragmentViewModel, g1.e_2 continuation) {
        super(2, continuation);
        this.$model = signupConfirmFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each run uses a fresh instance tied to the same view model.
        return ((SignupConfirmJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new SignupConfirmJob(this.$model, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        try {
            androidx.lifecycle.J_2 code = this.$model.code;
            SecureSettings secureSettings = AppState.INSTANCE;
            // code is filled from SecureSettings.getEmail(); any Exception from reading or setting
            // it is swallowed and the job completes normally.
            code.k(SecureSettings.getEmail());
        } catch (Exception unused) {
        }
        return c1.n_2.a;
    }
}

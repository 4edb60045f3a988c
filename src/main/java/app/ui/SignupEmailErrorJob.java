package app.ui;

import ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel;
import app.analytics2.AppState;
import app.analytics2.SecureSettings;

/** Posts the stored email to the view model. */
public final class SignupEmailErrorJob extends i1.i_2 implements p1.p_2 {
    public final SignupEmailFragmentViewModel $viewModel;

    public SignupEmailErrorJob(SignupEmailFragmentViewModel signupEmailFragmentViewModel, g1.e_2 continuation) {
        super(2, continuation);
        this.$viewModel = signupEmailFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each run uses a fresh instance tied to the same view model.
        return ((SignupEmailErrorJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new SignupEmailErrorJob(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        try {
            androidx.lifecycle.J_2 email = this.$viewModel.email;
            SecureSettings secureSettings = AppState.INSTANCE;
            // Any Exception from getEmail() or from setting email is swallowed; a failing
            // getEmail() means email is never set.
            email.k(SecureSettings.getEmail());
        } catch (Exception unused) {
        }
        return c1.n_2.a;
    }
}

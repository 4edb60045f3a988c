package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.cyvezo.transport.ProfileSteps.*;

import backend.Store;
import com.raycoarana.codeinputview.CodeInputView;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: an e-mail change completes with the server's code; a wrong code shows its error first. */
@RunWith(AppTestRunner.class)
public class ProfileEmailTest {

    @Test
    public void emailChangeCompletesWithTheServersCode() throws Exception {
        NewMainActivity activity = profile("old@example.org");
        Store.Account account = AppLauncher.server.store().accountByEmail("old@example.org");
        click(activity, R.id.email_change);
        type(activity, R.id.edtEmail, "new@example.org");
        click(activity, R.id.btn_next_profile);
        assertEquals("new@example.org", account.pendingEmail);

        CodeInputView input = activity.findViewById(R.id.code_input_view);
        String wrong = account.pendingEmailCode.equals("1111") ? "2222" : "1111";
        for (char c : wrong.toCharArray()) input.addDigit(c);
        SignupTest.idle();
        assertEquals(activity.getString(R.string.resend_error), text(activity, R.id.apc_resend_bt));
        assertEquals("old@example.org", account.email);

        input.setCode("");
        for (char c : account.pendingEmailCode.toCharArray()) input.addDigit(c);
        SignupTest.idle();
        assertEquals("new@example.org", account.email);
        assertNull(account.pendingEmail);
        assertEquals("new@example.org", text(activity, R.id.email_value));
    }
}

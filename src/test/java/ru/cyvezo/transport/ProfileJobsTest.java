package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;
import app.pushclient.PushClient;
import backend.Store;
import com.raycoarana.codeinputview.CodeInputView;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Profile tab jobs from a signed-up start: personal data, e-mail, notifications, region, language. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /** Signs up, starts the app anew, unlocks it and opens the profile tab. */
    private static NewMainActivity profile(String email) throws Exception {
        SignupTest.signUp(email);
        return restart();
    }

    private static NewMainActivity restart() {
        NewMainActivity activity = SignupTest.start();
        SignupTest.enterPin(activity, "1984");
        SignupTest.idle();
        openProfile(activity);
        return activity;
    }

    private static void openProfile(NewMainActivity activity) {
        activity.findViewById(R.id.main_nav_more).performClick();
        SignupTest.idle();
    }

    private static void click(NewMainActivity a, int id) {
        a.findViewById(id).performClick();
        SignupTest.idle();
    }

    private static void type(NewMainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(NewMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editedNameIsHeldByTheServer() throws Exception {
        NewMainActivity activity = profile("you@example.org");
        click(activity, R.id.personal_edit);
        type(activity, R.id.edit_first_name, "Maria");
        type(activity, R.id.edit_last_name, "Ivanova");
        click(activity, R.id.save_button);
        Store.Account account = AppLauncher.server.store().accountByEmail("you@example.org");
        assertEquals("Maria", account.firstName);
        assertEquals("Ivanova", account.lastName);
        activity = restart();
        assertEquals("Maria", text(activity, R.id.first_name_value));
        assertEquals("Ivanova", text(activity, R.id.second_name_value));
    }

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
        System.out.print(ScreenTools.tree(activity.getWindow().getDecorView()));
        assertEquals(activity.getString(R.string.resend_error), text(activity, R.id.apc_resend_bt));
        assertEquals("old@example.org", account.email);

        for (int i = 0; i < 4; i++) input.deleteDigit();
        for (char c : account.pendingEmailCode.toCharArray()) input.addDigit(c);
        SignupTest.idle();
        System.out.print(ScreenTools.tree(activity.getWindow().getDecorView()));
        assertEquals("new@example.org", account.email);
        assertNull(account.pendingEmail);
        assertEquals("new@example.org", text(activity, R.id.email_value));
    }

    @Test
    public void newsSwitchChangesTheSubscribedTopics() throws Exception {
        NewMainActivity activity = profile("news@example.org");
        click(activity, R.id.notifications_button);
        CompoundButton news = activity.findViewById(R.id.notification_push);
        System.out.println("topics before: " + news.isChecked() + " " + PushClient.getInstance().topics());
        news.setChecked(false);
        System.out.println("topics off: " + PushClient.getInstance().topics());
        assertFalse(PushClient.getInstance().topics().contains("news-52"));
        news.setChecked(true);
        System.out.println("topics on: " + PushClient.getInstance().topics());
        assertTrue(PushClient.getInstance().topics().contains("news-52"));
    }
}

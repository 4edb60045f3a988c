package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static ru.cyvezo.transport.ProfileSteps.*;

import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: the personal data edited in the profile is held by the server and shown after a new start. */
@RunWith(AppTestRunner.class)
public class ProfileNameTest {

    @Test
    public void editedNameIsHeldAndShownAfterANewStart() throws Exception {
        NewMainActivity activity = profile("you@example.org");
        click(activity, R.id.personal_edit);
        type(activity, R.id.edit_first_name, "Maria");
        type(activity, R.id.edit_last_name, "Ivanova");
        click(activity, R.id.save_button);
        Store.Account account = AppLauncher.server.store().accountByEmail("you@example.org");
        assertEquals("Maria", account.firstName);
        assertEquals("Ivanova", account.lastName);

        activity = restart(activity);
        assertEquals("Maria", text(activity, R.id.first_name_value));
        assertEquals("Ivanova", text(activity, R.id.second_name_value));
    }
}
